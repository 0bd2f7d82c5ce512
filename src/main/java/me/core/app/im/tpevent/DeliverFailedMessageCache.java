/*
 * Keeps two in-memory lists of messages that need resending: those being delivered and those whose
 * delivery failed. The union of the two lists is saved to one file with Java serialization. The
 * constructor loads that file into the failed list, so messages that were in flight at the last
 * save come back as failed. A disconnect moves the delivering messages into the failed list.
 * resendFailedMessages then sends failed messages one per second on the main thread while the user
 * is logged in.
 */
package me.core.app.im.tpevent;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.util.DTSystemContext;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.exception.ExceptionUtils;

public class DeliverFailedMessageCache {
  public ArrayList<DTMessage> deliveringMessages;
  /**
   * Bound to the main looper, so the resend runnables run on the main thread.
   */
  public Handler handler;
  public ArrayList<DTMessage> failedMessages;
  public String archivePath;

  public DeliverFailedMessageCache() {
    handler = new Handler(Looper.getMainLooper());
    archivePath = DTSystemContext.getDocumentHomeFolder()
        + "/deliverfailedmessages.out";
    // Must exist before loadMessages, which may call archiveMessages, and that iterates this list.
    deliveringMessages = new ArrayList<DTMessage>();
    loadMessages();
  }

  public void addFailedMessage(DTMessage message) {
    // Only conversation type 0 is kept as failed, and only if the message needs resending.
    if (message.getConversationType() != 0) {
      return;
    }

    // 不需要重发的消息不加入
    if (message.needResentIfDeliverFailed() == false) {
      return;
    }

    boolean existIt = false;
    // Membership uses equals, so an equal message is not added twice, but the file is still
    // rewritten below.
    if (failedMessages.contains(message)) {
      existIt = true;
    }

    if (!existIt) {
      failedMessages.add(message);
      TZLog.d(
          "TpClient",
          String.format("Add msg type(%d) msgId(%s) into deliver failed array",
              message.getMsgType(), message.getMsgId()));
    } else {
      TZLog.d(
          "TpClient",
          String.format(
              "This msg type(%d) msgId(%s) is in  deliver failed array already",
              message.getMsgType(), message.getMsgId()));
    }

    archiveMessages();
  }

  public void addDeliveringMessage(DTMessage message) {
    // Accepts conversation types 0 and 4; the file is not rewritten here, only at the next
    // archiveMessages call.
    if (message.getConversationType() != 0
        && message.getConversationType() != 4) {
      return;
    }
    if (deliveringMessages.contains(message)) {
      TZLog.d(
          "TpClient",
          String
              .format(
                  "This msg type(%d) msgId(%s) is in  delivering messages array already",
                  message.getMsgType(), message.getMsgId()));
      return;
    }

    TZLog.d(
        "TpClient",
        String.format(
            "Add msg type(%d) msgId(%s) into delivering messages array",
            message.getMsgType(), message.getMsgId()));


    // 不需要重发不进入
    if (message.needResentIfDeliverFailed()) {
      deliveringMessages.add(message);
    }
  }

  public void archiveMessages() {
    // Failed messages come first, then delivering ones not already present; if failedMessages is
    // null, an empty list is written. Each write replaces the whole file, and errors are only
    // logged.
    ArrayList<DTMessage> msgs = new ArrayList<DTMessage>();

    if (failedMessages != null) {

      for (DTMessage item : failedMessages) {
        if (!msgs.contains(item)) {
          msgs.add(item);
        }
      }
      for (DTMessage item : deliveringMessages) {
        if (!msgs.contains(item)) {
          msgs.add(item);
        }
      }
    }

    FileOutputStream fos = null;
    ObjectOutputStream os = null;
    try {
      fos = new FileOutputStream(archivePath);
      os = new ObjectOutputStream(fos);
      os.writeObject(msgs);
    } catch (Throwable e) {
      TZLog.e("TpClient", "archiveDeliverFailedMessages fileNotFound exception e = " + ExceptionUtils.getStackTrace(e));
    } finally {
      try {
        // Closing the object stream also closes the file stream under it.
        if (os != null) {
          os.close();
        } else if (fos != null) {
          fos.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

  }

  public DTMessage findFailedMessage(String msgId) {
    for (DTMessage msg : failedMessages) {
      if (msg.getMsgId().equals(msgId)) {
        return msg;
      }
    }
    return null;
  }

  public DTMessage findDeliveringMessage(String msgId) {
    // Null entries are skipped; the first message with an equal id is returned.
    for (DTMessage msg : deliveringMessages) {
      if (msg != null) {
        if (msg.getMsgId().equals(msgId)) {
          return msg;
        }
      }
    }
    return null;
  }

  public void onClientDisconnected() {
    TZLog.d("TpClient",
        String.format("handleClientDisconnected"));

    // Messages already in the failed list are not added again.
    for (DTMessage msg : deliveringMessages) {
      if (!failedMessages.contains(msg)) {
        failedMessages.add(msg);
      }
    }
    deliveringMessages.clear();

    archiveMessages();
  }

  public void loadMessages() {
    // If the file exists but cannot be read, failedMessages stays null, and the block below
    // creates an empty list and rewrites the file. If there is no file, the list is created
    // without writing.
    if (failedMessages == null) {
      boolean existFile = new File(archivePath).exists();
      if (existFile) {
        unarchiveMessages();
        if (failedMessages == null) {
          TZLog.e("TpClient", "mDeliverFailedMessage is null");
        }
      } else {
        failedMessages = new ArrayList<DTMessage>();
      }
    }

    if (failedMessages == null) {
      failedMessages = new ArrayList<DTMessage>();
      archiveMessages();
    }
  }

  public void removeFailedMessage(String msgId) {
    DTMessage message = findFailedMessage(msgId);
    if (message != null) {
      // Removals are not archived; the file keeps the message until the next archiveMessages call.
      failedMessages.remove(message);
    }
  }

  public void removeDeliveringMessage(String msgId) {
    DTMessage message = findDeliveringMessage(msgId);
    if (message != null) {
      deliveringMessages.remove(message);
    }
  }

  public void resendFailedMessages() {
    if (failedMessages == null) {
      TZLog.e("TpClient",
          "resendDeliverFailedMessages mDeliverFailedMessages is null");
      return;
    }
    TZLog.d(
        "TpClient",
        String.format(
            "resendDeliverFailedMessages count(%d)",
            failedMessages.size()));
    // Each run sends only the head of the list, and only while logged in, then calls again if
    // messages remain. With three messages and a steady login, they go out about 1, 2 and 3
    // seconds after the first call. If the user is logged out when a run fires, the chain stops
    // and nothing is removed.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (failedMessages.size() > 0) {
          DTMessage message = failedMessages.get(0);
          if (AppConnectionManager.getInstance().isLoggedIn()) {
            TZLog.d("TpClient", String.format(
                "resend deliver failed message msgId(%s) type(%d)",
                message.getMsgId(), message.getMsgType()));
            TpClient.getInstance().sendMessage(message);
            // The shortened list is not archived here.
            failedMessages.remove(message);
          }
          if (failedMessages.size() > 0) {
            if (AppConnectionManager.getInstance().isLoggedIn()) {
              resendFailedMessages();
            }
          }
        }
      }
    }, 1000);
  }

  public void unarchiveMessages() {
    ObjectInputStream is = null;
    try {
      is = new ObjectInputStream(new FileInputStream(archivePath));
      @SuppressWarnings("unchecked")
      ArrayList<DTMessage> msgs = (ArrayList<DTMessage>) is.readObject();
      // Replaces the failed list outright; on any exception the list keeps its old value, which is
      // null when called from loadMessages.
      failedMessages = msgs;
    } catch (Throwable e) {
      TZLog.e("TpClient",
          "unarchivedDeliverFailedMessages mDeliverFailedMessagesPath="
              + archivePath + " exception= " + ExceptionUtils.getStackTrace(e));
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
