/*
 * Conversation subclass of type 5 whose members are cast to SmsConversationMember so they can be
 * found by source raw id.
 */
package app.conversation;

public class SmsConversation extends Conversation {
    public SmsConversation() {
        super();
        setType(5);
    }


    public ConversationMember findMemberBySrcRawId(String srcRawId){
        for(ConversationMember cm: getMembers()){
            // Every member is cast, srcRawId must be non-null, and the first match is returned.
            if(srcRawId.equals(((SmsConversationMember)cm).getSrcRawId())){
                return cm;
            }
        }
        return null;
    }

    public void removeMember(ConversationMember member){
        getMembers().remove(member);
    }
}
