/*
 * Receives push messages and copies every key of the data map into the extras of one Intent.
 * Messages of type echo_ok or echo are consumed here through StillAliveService. Every other
 * message is rebroadcast as an ordered broadcast, delivered only to receivers holding
 * REMOTE_COMMAND_PERMISSION. The "for_app" value chooses whether it goes to the remote action, the
 * eye action, or both.
 */
package com.brirebex.salienteyecommon.messaging;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brirebex.salienteyecommon.identity.StillAliveReceiver;
import com.brirebex.salienteyecommon.identity.StillAliveService;

import java.util.Map;

/*
 * Messages come from the backend, then get forwarded to the remote and eye apps
 * as ordered broadcasts. Echo and echo_ok messages are handled here directly.
 */

public class FirebaseMessagingClientService extends FirebaseMessagingService {
  private static final String TAG = FirebaseMessagingClientService.class.getSimpleName();
  /** Held by this app alone (signature level): only it may send or receive the forwarded commands. */
  public static final String REMOTE_COMMAND_PERMISSION = "com.brirebex.salienteye.permission.REMOTE_COMMAND";

  @Override
  public final void onMessageReceived(final RemoteMessage message) {
    Map<String, String> payload = message.getData();

    final String forApp = payload.get("for_app");

    Intent intent = new Intent();
    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

    // set all extras before sending to any app
    for (String key : payload.keySet()) {
      intent.putExtra(key, payload.get(key));
    }

    final String type = intent.getStringExtra("type");

    // An echo_ok clears the pending flag, turns status sending on and re-arms both the repeating
    // echo check and the next status send. It is never forwarded.
    if ("echo_ok".equals(type)) {
      StillAliveService.echoPending = false;
      StillAliveService.sendStatus = true;
      StillAliveReceiver.scheduleEchoCheckRepeating(this);
      StillAliveService.scheduleSend(this);
      return;
    } else if ("echo".equals(type)) {
      // respond to echo request
      StillAliveService.sendEcho(this, intent.getStringExtra("echo"));
      return;
    }

    // commands are filtered to be for eye or remote; without a target both get it
    boolean sentToRemote = forApp == null || "for_remote".equals(forApp);

    // Any for_app value other than null, "for_remote" or "for_eye" forwards nothing. With no
    // target the same intent is sent twice, with its action changed between the two sends.
    if (sentToRemote) {
      intent.setAction("com.brirebex.salienteye.RemoteMessage");
      sendOrderedBroadcast(intent, REMOTE_COMMAND_PERMISSION);
    }

    if (forApp == null || "for_eye".equals(forApp)) {
      intent.setAction("com.brirebex.salienteye.EyeMessage");
      sendOrderedBroadcast(intent, REMOTE_COMMAND_PERMISSION);
    }

  }

}
