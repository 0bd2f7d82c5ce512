/*
 * Member that also carries a source raw id and raw type, which loadMembers reads from reserved1
 * and reserved2 for pstn sms group conversations.
 */
package app.conversation;

public class SmsConversationMember extends ConversationMember {
    public String srcRawId;
    /**
     * srcRawType stays 0 when no type was stored.
     */
    public int srcRawType;

    public String getSrcRawId() {
        return srcRawId;
    }

    public int getSrcRawType() {
        return srcRawType;
    }

    public void setSrcRawId(String srcRawId) {
        this.srcRawId = srcRawId;
    }

    public void setSrcRawType(int srcRawType) {
        this.srcRawType = srcRawType;
    }

    @Override
    public String toString() {
        StringBuffer results = new StringBuffer();
        results.append(super.toString())
                .append(" srcRawId = ").append(srcRawId)
                .append(" srcRawType = ").append(srcRawType);
        return results.toString();
    }
}
