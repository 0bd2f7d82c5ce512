package me.core.app.im.entity;

import java.util.List;

/**
 * New-style invite links: enable flag, shared domains, and per share channel the subdomain and
 * domain lists by language.
 */
public class NewInviteUrlConfig {
    public int enable;
    public List<String> domain;
    public DomainConfigBean sms;
    public DomainConfigBean email;
    public DomainConfigBean facebook;
    public DomainConfigBean sina;
    public DomainConfigBean twitter;
    public DomainConfigBean wechatFriend;
    public DomainConfigBean wechatGroup;
    public DomainConfigBean qq;
    public DomainConfigBean whatsApp;
    public DomainConfigBean messager;
    public DomainConfigBean snapchat;
    public DomainConfigBean hangouts;
    public DomainConfigBean line;
    public DomainConfigBean truecaller;
    public DomainConfigBean signal;
    public DomainConfigBean kik;
    public DomainConfigBean viber;
    public DomainConfigBean sharechat;
    public DomainConfigBean skype;
    public DomainConfigBean messengerLite;
    public DomainConfigBean facebookLite;
    public DomainConfigBean telegram;
    public DomainConfigBean linkedin;
    public DomainConfigBean imo;
    public DomainConfigBean imoBeta;
    public DomainConfigBean kakaotalk;
    public DomainConfigBean wechat;
    public DomainConfigBean pinterest;
    public DomainConfigBean facebookGroup;
    public DomainConfigBean pstnSMS;
    public DomainConfigBean copyInviteLink;

    public int getEnable() { return enable; }

    public List<String> getDomain() { return domain; }

    public DomainConfigBean getSms() { return sms; }

    public DomainConfigBean getEmail() { return email; }

    public DomainConfigBean getFacebook() { return facebook; }

    public DomainConfigBean getSina() { return sina; }

    public DomainConfigBean getTwitter() { return twitter; }

    public DomainConfigBean getWechatFriend() { return wechatFriend; }

    public DomainConfigBean getWechatGroup() { return wechatGroup; }

    public DomainConfigBean getQq() { return qq; }

    public DomainConfigBean getWhatsApp() { return whatsApp; }

    public DomainConfigBean getMessager() { return messager; }

    public DomainConfigBean getSnapchat() { return snapchat; }

    public DomainConfigBean getHangouts() { return hangouts; }

    public DomainConfigBean getLine() { return line; }

    public DomainConfigBean getTruecaller() { return truecaller; }

    public DomainConfigBean getSignal() { return signal; }

    public DomainConfigBean getKik() { return kik; }

    public DomainConfigBean getViber() { return viber; }

    public DomainConfigBean getSharechat() { return sharechat; }

    public DomainConfigBean getSkype() { return skype; }

    public DomainConfigBean getMessengerLite() { return messengerLite; }

    public DomainConfigBean getFacebookLite() { return facebookLite; }

    public DomainConfigBean getTelegram() { return telegram; }

    public DomainConfigBean getLinkedin() { return linkedin; }

    public DomainConfigBean getImo() { return imo; }

    public DomainConfigBean getImoBeta() { return imoBeta; }

    public DomainConfigBean getKakaotalk() { return kakaotalk; }

    public DomainConfigBean getWechat() { return wechat; }

    public DomainConfigBean getPinterest() { return pinterest; }

    public DomainConfigBean getFacebookGroup() { return facebookGroup; }

    public DomainConfigBean getPstnSMS() { return pstnSMS; }

    public DomainConfigBean getCopyInviteLink() { return copyInviteLink; }

    /** One channel's domains per language: en, cn_s, cn_t, es, pt, fr, tr. */
    public static class DomainConfigBean {
        public DomainByLangBean en;
        public DomainByLangBean cn_s;
        public DomainByLangBean cn_t;
        public DomainByLangBean es;
        public DomainByLangBean pt;
        public DomainByLangBean fr;
        public DomainByLangBean tr;

        public DomainByLangBean getEn() { return en; }

        public DomainByLangBean getCn_s() { return cn_s; }

        public DomainByLangBean getCn_t() { return cn_t; }

        public DomainByLangBean getEs() { return es; }

        public DomainByLangBean getPt() { return pt; }

        public DomainByLangBean getFr() { return fr; }

        public DomainByLangBean getTr() { return tr; }

        public static class DomainByLangBean {
            public List<String> subDomain;
            public List<String> domain;

            public List<String> getSubDomain() { return subDomain; }

            public List<String> getDomain() { return domain; }
        }
    }
}
