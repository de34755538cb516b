/*
 * Web-service client that asks the /Approve endpoint to grant a remote user access to this eye,
 * with chosen permissions. addUser merges the application's default WsParams with the user and
 * permission fields and POSTs them. It then tells all remotes to refresh their lists and maps the
 * reply text onto ReturnObject.
 */
package com.brirebex.salienteye.remoteserver;

import com.flurry.android.FlurryAgent;
import com.brirebex.salienteye.SalientEyeApplication;
import com.brirebex.salienteye.ws.WebServiceClient;
import com.brirebex.salienteye.ws.WsParams;
import com.brirebex.salienteye.ws.WsRequest;
import com.brirebex.salienteyecommon.AppInfo;
import com.brirebex.salienteyecommon.MessageSender;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AddRemoteClient extends WebServiceClient {

	public AddRemoteClient() {
		super("abcd", AppInfo.getAppType());
	}
	
	@Override
	public String getEndpoint() {
		return "/Approve";
	}
	
	public ReturnObject addUser(String email, String name, boolean startStop, boolean getPicture, boolean sendNotification) {
		try {
			WsParams wsParams = SalientEyeApplication.getInstance().wsParams;
	
			Map<String, String> parameters = new HashMap<String, String>();
			
			String eyeId = "" + AppInfo.getEyeId();
			wsParams.addDefaults(parameters);
			parameters.put("email", email);
			// An empty name falls back to the email, so the server always gets a display name; a
			// null name throws and ends in ERROR.
			parameters.put("name", name.length() > 0 ? name : email);
			parameters.put("eyeId", eyeId);
			parameters.put("lang", Locale.getDefault().getLanguage());
			parameters.put("startStop", startStop + "");
			parameters.put("getPicture", getPicture + "");
			parameters.put("sendNotification", sendNotification + "");
			String result = WsRequest.execute(getUrl(), "POST", parameters);
			
			// The refresh message goes out whatever the reply says, before the reply is checked,
			// but not when the request throws.
			MessageSender messageSender = new MessageSender(eyeId, "all", AppInfo.getAppType());
			messageSender.send("refresh list");
			
			// Replies are matched by prefix: "no user..." gives NO_USER, "good..." gives SUCCESS
			// and anything else gives FAIL; a null result throws and becomes ERROR.
			if (result.startsWith("no user")) {
				FlurryAgent.onEvent("New user added");
				return ReturnObject.NO_USER;
			} else if (result.startsWith("good")) {
				FlurryAgent.onEvent("User added");
				return ReturnObject.SUCCESS;
			} else {
				FlurryAgent.onError("AddUserError", "Error in WS when trying to add user", "WSError");
				return ReturnObject.FAIL;
			}		
		} catch (Exception e) {
			e.printStackTrace();
			FlurryAgent.onError("AddUserError", "Error when trying to add user", e);
			return ReturnObject.ERROR;
		}
	}

	public enum ReturnObject {	
		SUCCESS, FAIL, NO_USER, ERROR;
	}
}
