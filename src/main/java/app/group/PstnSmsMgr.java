package app.group;

import app.sms.SmsMmsMessageMgr;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;

/** Uploads the SMS/MMS content of PSTN group (type 7) conversations; one shared instance. */
public class PstnSmsMgr extends SmsMmsMessageMgr {
    private static final PstnSmsMgr INSTANCE = new PstnSmsMgr();

    public interface PstnSmsListener extends SmsMmsMessageMgr.CompletionListener {
        void sendSharingContent(DtSharingContentMessage message);
    }

    public static PstnSmsMgr getInstance() {
        return INSTANCE;
    }

    public void setListener(PstnSmsListener listener) {
        setCompletionListener(listener);
    }
}
