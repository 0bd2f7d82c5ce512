package me.core.app.im.entity;

import java.util.ArrayList;

/**
 * A group's members sent to the user's other devices, keyed by the group session id.
 */
public class ConMemberSysEntity {
    public String groupSessionId;
    public ArrayList<ConMemberEntity> groupInfoForSynDevice = new ArrayList<>();

    public String getGroupSessionId() { return groupSessionId; }

    public void setGroupSessionId(String groupSessionId) { this.groupSessionId = groupSessionId; }

    public ArrayList<ConMemberEntity> getGroupInfoForSynDevice() { return groupInfoForSynDevice; }

    public void setGroupInfoForSynDevice(ArrayList<ConMemberEntity> list) { this.groupInfoForSynDevice = list; }
}
