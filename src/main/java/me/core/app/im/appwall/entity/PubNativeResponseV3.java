/*
 * Mutable JavaBean tree for a response: a status string plus a list of AdsBean, each with a link,
 * an int group id and three lists (assets, beacons, meta). Each list entry pairs a type string
 * with a data object, so the type tells which of the data object's fields a reader should look at.
 * Every field sits behind a plain getter and setter with no checks, copying or conversion. A
 * setter keeps the exact list or object it is given, and the getter hands back that same
 * reference, so changes made through either side show up in both.
 */
package me.core.app.im.appwall.entity;

import java.util.List;

public class PubNativeResponseV3 {


    /**
     * Null until setAds is called; an empty list and an absent list are different states a reader
     * must handle separately.
     */
    private List<AdsBean> ads;
    private String status;

    public List<AdsBean> getAds() {
        return ads;
    }

    public String getStatus() {
        return status;
    }

    public void setAds(List<AdsBean> ads) {
        this.ads = ads;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * One ad entry; its three lists are null until set, and int assetgroupid reads 0 when never
     * set, so 0 cannot be told apart from a missing value.
     */
    public static class AdsBean {

        private int assetgroupid;
        private List<AssetsBean> assets;
        private List<BeaconsBean> beacons;
        private String link;
        /**
         * Meta entries use the MetaBean.DataBeanX shape, which is separate from the asset and
         * beacon data classes.
         */
        private List<MetaBean> meta;

        public int getAssetgroupid() {
            return assetgroupid;
        }

        public List<AssetsBean> getAssets() {
            return assets;
        }

        public List<BeaconsBean> getBeacons() {
            return beacons;
        }

        public String getLink() {
            return link;
        }

        public List<MetaBean> getMeta() {
            return meta;
        }

        public void setAssetgroupid(int assetgroupid) {
            this.assetgroupid = assetgroupid;
        }

        public void setAssets(List<AssetsBean> assets) {
            this.assets = assets;
        }

        public void setBeacons(List<BeaconsBean> beacons) {
            this.beacons = beacons;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setMeta(List<MetaBean> meta) {
            this.meta = meta;
        }

        /**
         * Beacon entry: a type string plus a DataBeanXX whose only field is a url.
         */
        public static class BeaconsBean {


            private DataBeanXX data;
            private String type;

            public DataBeanXX getData() {
                return data;
            }

            public String getType() {
                return type;
            }

            public void setData(DataBeanXX data) {
                this.data = data;
            }

            public void setType(String type) {
                this.type = type;
            }

            /**
             * Data for a beacon; url is null until set.
             */
            public static class DataBeanXX {

                private String url;

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }
            }
        }

        /**
         * Meta entry: a type string plus a DataBeanX holding icon, link, number and text.
         */
        public static class MetaBean {


            private DataBeanX data;
            private String type;

            public DataBeanX getData() {
                return data;
            }

            public String getType() {
                return type;
            }

            public void setData(DataBeanX data) {
                this.data = data;
            }

            public void setType(String type) {
                this.type = type;
            }

            /**
             * One class covers every meta type, so fields unused by a given type stay null, or 0
             * for number.
             */
            public static class DataBeanX {

                private String icon;
                private String link;
                private int number;
                private String text;

                public String getIcon() {
                    return icon;
                }

                public String getLink() {
                    return link;
                }

                public int getNumber() {
                    return number;
                }

                public String getText() {
                    return text;
                }

                public void setIcon(String icon) {
                    this.icon = icon;
                }

                public void setLink(String link) {
                    this.link = link;
                }

                public void setNumber(int number) {
                    this.number = number;
                }

                public void setText(String text) {
                    this.text = text;
                }
            }
        }

        /**
         * Asset entry: a type string plus a DataBean; the type decides whether the url and size
         * fields or the text and number fields are relevant.
         */
        public static class AssetsBean {


            private DataBean data;
            private String type;

            public DataBean getData() {
                return data;
            }

            public String getType() {
                return type;
            }

            public void setData(DataBean data) {
                this.data = data;
            }

            public void setType(String type) {
                this.type = type;
            }

            /**
             * One shared shape for all asset types; fields a given asset does not fill keep their
             * defaults of null or 0.
             */
            public static class DataBean {

                /**
                 * h and w stay 0 unless set, so a 0 size can mean either a real zero or no size
                 * given.
                 */
                private int h;
                private int number;
                private String text;
                private String url;
                private int w;

                public int getH() {
                    return h;
                }

                public int getNumber() {
                    return number;
                }

                public String getText() {
                    return text;
                }

                public String getUrl() {
                    return url;
                }

                public int getW() {
                    return w;
                }

                public void setH(int h) {
                    this.h = h;
                }

                public void setNumber(int number) {
                    this.number = number;
                }

                public void setText(String text) {
                    this.text = text;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public void setW(int w) {
                    this.w = w;
                }
            }
        }
    }

}
