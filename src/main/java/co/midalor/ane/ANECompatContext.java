/*
 * Bridges an AIR native extension to the MidaLor login and contacts SDK, its scene-pack UI and the
 * Facebook SDK. getFunctions maps each ActionScript function name to a handler object. Synchronous
 * queries return an FREObject directly. Asynchronous operations read a caller-chosen callback code
 * from their arguments and later report back by dispatching a status event whose code is that
 * callback code and whose level is a JSON string. Handlers keep the context and callback code in
 * instance fields, and the SDK listeners read those fields when they fire. Init sets up the scene
 * pack, registers the listener that reports login status changes and starts the SDK on the host
 * activity.
 */
package co.midalor.ane;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import co.midalor.bigfishscenepack.BigFishScenePack;
import co.midalor.bigfishscenepack.BigFishSignUpData;
import co.midalor.bigfishscenepack.BigFishSignUpListener;
import co.midalor.bigfishscenepack.ui.scene.impl.LoginThirdPartyScene;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveAccountInfoScene;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveLoginScene;
import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.AccessTokenListener;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.login.RaveLoginStatusListener;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One extension context: the runtime asks it for its function table and calls dispose when the
 * context is released.
 */
public class ANECompatContext extends FREContext
{

	/**
	 * Reports each login status change to ActionScript. The first event uses the callback code
	 * passed to init. After that first dispatch the code switches to the fixed "loginStatus", so
	 * every later change arrives under that code.
	 */
	private class LoginStatusListener  implements RaveLoginStatusListener
	{
	    public LoginStatusListener(final FREContext ctx, final String initCallbackCode)
	    {
	    	m_context = ctx;
		    m_callbackCode = initCallbackCode;
	    }
	    
	    @Override
	    public void onLoginStatusChanged(RaveLoginStatus status, RaveException exception)
	    {
	    	ANECompat.log("onLoginStatusChanged " + status);
	    	
	        final String loginStatusCallbackCode = "loginStatus";
	        // The payload holds error (the exception message or null) and loggedIn, which is true
	        // only for LOGGED_IN. It is serialized here, before any user refresh, so the refresh
	        // below does not change what is sent.
	        final Map<String, Object> result = new HashMap<String, Object>();
	    	result.put("error", exception == null ? null : exception.getMessage());
	    	result.put("loggedIn", status == RaveLoginStatus.LOGGED_IN);
	    	final String resultStr = ANECompat.toJson(result);
	    	
	    	// When the status is logged in but no current user is loaded, the event waits until
	    	// updateCurrent completes. The refresh's own exception is not reported; the payload
	    	// built above is sent unchanged.
	    	if(status == RaveLoginStatus.LOGGED_IN && MidaLor.getCurrentUser() == null)
	    	{
	    		MidaLor.usersManager.updateCurrent(new RaveCompletionListener()
                {
                    @Override
                    public void onComplete(RaveException ex)
                    {
                        m_context.dispatchStatusEventAsync(m_callbackCode, resultStr);
                        // Switching only after a dispatch means exactly the first event goes to
                        // the init code.
                        m_callbackCode = loginStatusCallbackCode;
                    }
                });
	    	}
		    else
	    	{
		    	m_context.dispatchStatusEventAsync(m_callbackCode, resultStr);
		    	m_callbackCode = loginStatusCallbackCode;
	    	}
        	
        	// The progress indicator is dismissed at once on every status change, even while the
        	// user refresh above is still pending.
        	MidaLor.getProgress().dismiss();
	    }
	    
	    /**
	     * Context to dispatch on and the code for the next event; the code changes after the first
	     * dispatch.
	     */
	    private FREContext m_context;
	    private String m_callbackCode;
	}

	/**
	 * Clears the static context held by ANECompat, so anything reading it afterwards sees null.
	 */
	@Override
	public void dispose()
	{
		ANECompat.log("ANECompatContext dispose");
		ANECompat.context = null;		
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

		functions.put("init", new Init());
		
		functions.put("setSettingString", new SetSettingString());
		functions.put("setSettingBoolean", new SetSettingBoolean());
		functions.put("setSettingInteger", new SetSettingInteger());
		
		functions.put("getAccessToken",  new GetAccessToken());
		functions.put("getCurrentUser",  new GetCurrentUser());
		functions.put("getUser",  new GetUser());
		functions.put("updateUser", new UpdateUser());
		
		functions.put("showLoginScene",  new ShowLoginScene());
		functions.put("showAccountScene", new ShowAccountScene());
			
		functions.put("isLoggedIn",  new IsLoggedIn());
		functions.put("isLoggedInAsGuest",  new IsLoggedInAsGuest());
		functions.put("logout", new Logout());
		functions.put("loginAsGuest", new LoginAsGuest());
		
		functions.put("isProviderReady",  new IsProviderReady());
		functions.put("checkProviderReadiness", new CheckProviderReadiness());
		functions.put("connectToProvider",  new ConnectToProvider());
		functions.put("loginWithProvider",  new LoginWithProvider());
		
 		functions.put("contactsGetThisApp",  new ContactsGetThisApp());
		functions.put("contactsUpdateThisApp",  new ContactsUpdateThisApp());
				
		functions.put("getFacebookFriends",  new GetFacebookFriends());
		functions.put("getFacebookInvitableFriends", new GetFacebookInvitableFriends());
    	functions.put("sendFacebookRequest", new SendFacebookRequest());
    	functions.put("processIncomingFacebookRequest", new ProcessIncomingFacebookRequest());
		functions.put("checkCrossAppLoginPermissions", new CheckCrossAppLoginPermissions());

		return functions;
	}

	/**
	 * Only logs; no setup happens here.
	 */
	public void initContext() {
		ANECompat.log("ANECompatContext initContext");
	}

	/**
	 * Always returns an empty array; no resource lookup is done.
	 */
	public int[] getResourceIds(String resourceName) throws IllegalArgumentException,
			Resources.NotFoundException, IllegalStateException {
		return new int[0];
	}
	
	/**
	 * args[0] is the callback code for the first login status event. Any failure, including a
	 * missing argument, is only logged, and the function always returns null.
	 */
	public class Init implements FREFunction{
		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			ANECompat.log("+++++++++++++++++++++++++ INITIALIZING RAVE ++++++++++++++++++++++");
			try
			{
				final Context appContext = ANECompatContext.this.getActivity().getApplicationContext();	
				final String callbackCode = args[0].getAsString();
				ANECompat.log("Calling BigFishScenePack.initialize");
                // The scene pack is initialized with the application context before the listener
                // is set and before onStart.
                BigFishScenePack.initializeScenePack(appContext);
                ANECompat.log("BigFishScenePack initialized = " + BigFishScenePack.isScenePackInitialized());
                
                // Registered before onStart, so any status change raised during onStart reaches
                // this listener.
                MidaLor.setLoginListener(new LoginStatusListener(context, callbackCode));
                
                ANECompat.log("Calling MidaLor.onStart");
				MidaLor.onStart(ANECompatContext.this.getActivity());
                ANECompat.log("After MidaLor.onStart");
			}
			catch (Exception ex)
			{
				ANECompat.log(ex);
			}
			return null;
		}
	}

	/**
	 * Reports whether WRITE_EXTERNAL_STORAGE is granted. The result is JSON with
	 * permissionsGranted and error, sent under the callback code from args[0].
	 */
	public class CheckCrossAppLoginPermissions implements FREFunction{
		private FREContext m_context = null;
		private String m_callbackCode = null;

	    @Override
		public FREObject call(FREContext context, FREObject[] args){
			ANECompat.log("checkCrossAppLoginPermissions");
			try
			{
				m_context = context;
		    	m_callbackCode = args[0].getAsString();
				int permission = ContextCompat.checkSelfPermission(ANECompatContext.this.getActivity(),
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
				ANECompat.log("checkCrossAppLoginPermissions = " + permission);
				// Already granted: the result is reported at once and the scene-pack check is
				// skipped.
				if(permission ==  PackageManager.PERMISSION_GRANTED) {
					ANECompat.log("checkSelfPermission");
					final Map<String, Object> result = new HashMap<String, Object>();
					result.put("permissionsGranted", true);
					result.put("error", null);
					m_context.dispatchStatusEventAsync(m_callbackCode, ANECompat.toJson(result));
					ANECompat.log("checkCrossAppLoginPermissions permission found");
				} else {
					// Not granted: runs the scene-pack cross-app login check and reads the
					// permission again only after it completes, so the report reflects the state
					// after the check.
					BigFishScenePack.checkCrossAppLogin(new RaveCompletionListener() {
						@Override
						public void onComplete(RaveException ex) {
							final Map<String, Object> result = new HashMap<String, Object>();
							int permission = ContextCompat.checkSelfPermission(ANECompatContext.this.getActivity(),
									Manifest.permission.WRITE_EXTERNAL_STORAGE);
							result.put("permissionsGranted", permission == PackageManager.PERMISSION_GRANTED);
							result.put("error", ex == null ? null : ex.getMessage());
							m_context.dispatchStatusEventAsync(m_callbackCode, ANECompat.toJson(result));
							ANECompat.log("CAL checkCrossAppLoginPermissions permission = " + permission + " exception = " + ex);
						}
					});
				}
			}
			catch (Exception ex)
			{
				// A failure still produces an event. The permission is read again and the
				// exception message is sent as error.
				ANECompat.log("checkCrossAppLoginPermissions exception " + ex.getMessage());

				final Map<String, Object> result = new HashMap<String, Object>();
				int permission = ContextCompat.checkSelfPermission(ANECompatContext.this.getActivity(),
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
				result.put("permissionsGranted", permission == PackageManager.PERMISSION_GRANTED);
				result.put("error", ex == null ? null : ex.getMessage());
				m_context.dispatchStatusEventAsync(m_callbackCode, ANECompat.toJson(result));


			}
			return null;
		}
	}

	/**
	 * args[0] is the setting name and args[1] its boolean value. A bad argument is logged and
	 * nothing is set.
	 */
	public class SetSettingBoolean implements FREFunction{
		@Override
		public FREObject call(FREContext context, FREObject[] args){
			try
			{
				final String name = args[0].getAsString();
				final boolean value = args[1].getAsBool();
				ANECompat.log("set " + name + " to " + value);
			    RaveSettings.set(name, value);
			}
			catch (Exception ex)
			{
				ANECompat.log(ex);
			}
			return null;
		}
	}
	
	/**
	 * Same as the boolean setter, but args[1] is read as an int.
	 */
	public class SetSettingInteger implements FREFunction{
		@Override
		public FREObject call(FREContext context, FREObject[] args){
			try
			{
				final String name = args[0].getAsString();
				final int value = args[1].getAsInt();
				ANECompat.log("set " + name + " to " + value);
			    RaveSettings.set(name, value);
			}
			catch (Exception ex)
			{
				ANECompat.log(ex);
			}
			return null;
		}
	}
	
	/**
	 * Same as the boolean setter, but args[1] is read as a string.
	 */
	public class SetSettingString implements FREFunction{
		@Override
		public FREObject call(FREContext context, FREObject[] args){
			try
			{
				final String name = args[0].getAsString();
				final String value = args[1].getAsString();
				ANECompat.log("set " + name + " to " + value);
				RaveSettings.set(name, value);
			}
			catch (Exception ex)
			{
				ANECompat.log(ex);
			}
			return null;
		}
	}
	
	/**
	 * Copies a user's fields onto an ActionScript object and returns the same object. A null user
	 * leaves it unchanged. A guest gets only raveId and isGuest. Any other user also gets names,
	 * email, picture URL and provider ids.
	 */
	private FREObject addUserProperties(FREObject user, RaveUser u) throws Exception
	{
		if(u == null) return user;
		
		user.setProperty("raveId", FREObject.newObject(u.getRaveId()));
		user.setProperty("isGuest", FREObject.newObject(u.isGuest()));
		if(u.isGuest())
		{
			return user; // just need ids if is a guest user
		}
		
		user.setProperty("displayName", FREObject.newObject(u.getDisplayName()));
		user.setProperty("realName", FREObject.newObject(u.getRealName()));
		user.setProperty("username", FREObject.newObject(u.getUsername()));
		user.setProperty("email", FREObject.newObject(u.getEmail()));
		user.setProperty("pictureURL", FREObject.newObject(u.getPictureURL()));
		user.setProperty("facebookId", FREObject.newObject(u.getFacebookId()));
		user.setProperty("googlePlusId", FREObject.newObject(u.getGooglePlusId()));
		user.setProperty("twitterId", FREObject.newObject(u.getTwitterId()));
		user.setProperty("thirdPartyId", FREObject.newObject(u.getThirdPartyId()));
		
		return user;
	}
	
	/**
	 * Adds a contact's four provider flags. A null contact leaves the object unchanged.
	 */
	private FREObject addContactProperties(FREObject obj, RaveContact c) throws Exception
	{
		if(c == null) return obj;		
		
		obj.setProperty("isFacebook", FREObject.newObject(c.isFacebook()));
		obj.setProperty("isGooglePlus", FREObject.newObject(c.isGooglePlus()));
		obj.setProperty("isMidaLor", FREObject.newObject(c.isMidaLor()));
		obj.setProperty("isEmail", FREObject.newObject(c.isEmail()));
		
		return obj;
	}

	/**
	 * With no current user the returned object stays empty. Null is returned only if creating the
	 * object fails; a failure while copying returns the partly filled object.
	 */
	public class GetCurrentUser implements FREFunction{
		@Override
		public FREObject call(FREContext context, FREObject[] args){
			FREObject user = null;
			ANECompat.log("GetCurrentUser");
			try
			{
			    user = FREObject.newObject("Object", null);
			    user = addUserProperties(user, MidaLor.getCurrentUser());
			}
			catch (Exception ex)
			{
				ANECompat.log(ex);
			}
			return user;
		}
	}

	/**
	 * args[0] is the rave id to look up. If getUserById returns null, an empty object comes back.
	 */
	public class GetUser implements FREFunction{
		@Override
		public FREObject call(FREContext context, FREObject[] args){
			FREObject user = null;
			try
			{
				final String raveId = args[0].getAsString();
				RaveUser u = MidaLor.usersManager.getUserById(raveId);
				user = FREObject.newObject("Object", null);
			    user = addUserProperties(user, u);
			}
			catch (Exception ex)
			{
				ANECompat.log(ex);
			}
			return user;
		}
	}
	
	/**
	 * args[0] is the rave id to refresh and args[1] the callback code. The event carries only
	 * error.
	 */
	public class UpdateUser implements FREFunction{
		@Override
		public FREObject call(FREContext context, FREObject[] args){
			try
			{
				m_context = context;
		    	m_callbackCode = args[1].getAsString();
		    	final String raveId = args[0].getAsString();
				MidaLor.usersManager.updateUserById(raveId, new RaveCompletionListener() {						
					@Override
					public void onComplete(RaveException ex) {
						final Map<String, Object> result = new HashMap<String, Object>();
						result.put("error", ex == null ? null : ex.getMessage());
						m_context.dispatchStatusEventAsync(m_callbackCode, ANECompat.toJson(result));
					}
				});
			}
			catch (Exception ex)
			{
				ANECompat.log(ex);
			}
			return null;
		}
		
		private FREContext m_context;
		private String m_callbackCode;
	}
	
	/**
	 * Refreshes the contacts that use this application. args[0] is the callback code and the event
	 * carries only error.
	 */
	public class ContactsUpdateThisApp implements FREFunction{
		@Override
		public FREObject call(FREContext context, FREObject[] args){
			try
			{
				m_context = context;
		    	m_callbackCode = args[0].getAsString();
				MidaLor.contactsManager.updateAllUsingThisApplication(new RaveCompletionListener() {						
					@Override
					public void onComplete(RaveException ex) {
						final Map<String, Object> result = new HashMap<String, Object>();
						result.put("error", ex == null ? null : ex.getMessage());
						m_context.dispatchStatusEventAsync(m_callbackCode, ANECompat.toJson(result));
					}
				});
			}
			catch (Exception ex)
			{
				ANECompat.log(ex);
			}
			return null;
		}
		
		private FREContext m_context;
		private String m_callbackCode;
	}
	
	/**
	 * Synchronously returns the contacts that use this application as an array of objects carrying
	 * user and contact properties. The result is null if a failure happens before the array
	 * exists, or a partly filled array if it happens later.
	 */
	public class ContactsGetThisApp implements FREFunction{
		@Override
		public FREObject call(FREContext context, FREObject[] args){
			FREArray friends = null;
			
			try
			{
				List<RaveContact> contacts = MidaLor.contactsManager.getAllUsingThisApplication();
				List<RaveContact> fbContacts = MidaLor.contactsManager.getFacebook();
				// The array length matches the contact list, and i fills it in order.
				friends = FREArray.newArray(contacts.size());
				int i = 0;
				for(RaveContact contact : contacts)
				{
					FREObject contactObj = FREObject.newObject("Object", null);
					addUserProperties(contactObj, contact.getUser());
					addContactProperties(contactObj, contact);
					// A contact that also appears in the Facebook list, matched by a non-null rave
					// id, gets isFacebook forced to true whatever its own flag was. Each contact
					// scans the whole Facebook list, so the cost is contacts times Facebook
					// contacts.
					for(RaveContact fbContact : fbContacts)
					{
						if(fbContact.getRaveId() != null && fbContact.getRaveId().equals(contact.getRaveId()))
						{
							contactObj.setProperty("isFacebook", FREObject.newObject(true));
						}
					}
					friends.setObjectAt(i++, contactObj);
				}				
			}
			catch (Exception ex)
			{
				ANECompat.log(ex);
			}
			return friends;
		}
	}

	/**
	 * Opens the login scene on the host activity. args[0] is the callback code.
	 */
	public class ShowLoginScene implements FREFunction
	{		
		private FREContext m_context;
		private String m_callbackCode;

		@Override
		public FREObject call(FREContext context, FREObject[] args){
			try
			{
				m_context = context;
				m_callbackCode = args[0].getAsString();
				
				RaveLoginScene loginScene = new RaveLoginScene(ANECompatContext.this.getActivity());
				
				loginScene.setListener(new BigFishSignUpListener() {
										
					@Override
					public void onSceneComplete(RaveCallbackResult result, BigFishSignUpData signUpData, RaveException exception) {
						
						final Map<String, Object> resultMap = new HashMap<String, Object>();
						resultMap.put("error", exception == null ? null : exception.getMessage());
						// loggedIn comes from whether the SDK user is anonymous after the scene,
						// not from the scene result. canceled is true only for RESULT_CANCELED.
						boolean isAnonymous = MidaLor.isAnonymous();
						resultMap.put("loggedIn", !isAnonymous);
						resultMap.put("canceled", result == RaveCallbackResult.RESULT_CANCELED);
												
						ShowLoginScene.this.m_context.dispatchStatusEventAsync(m_callbackCode, ANECompat.toJson(resultMap));
					}
				});
				
				loginScene.show();				
			}
			catch (Exception ex)
			{
				ANECompat.log(ex);
			}
			return null;
		}
	}
	
	/**
	 * Opens the account scene. args[0] is the callback code.
	 */
	public class ShowAccountScene implements FREFunction
	{
		private FREContext m_context;
		private String m_callbackCode;

		@Override
		public FREObject call(FREContext context, FREObject[] args){
			try
			{
				m_context = context;
				m_callbackCode = args[0].getAsString();
				
				RaveAccountInfoScene accountScene = new RaveAccountInfoScene(ANECompatContext.this.getActivity());
				
				accountScene.setListener(new BigFishSignUpListener() {
					
					@Override
					public void onSceneComplete(RaveCallbackResult result, BigFishSignUpData signUpData, RaveException exception) {
						final Map<String, Object> resultMap = new HashMap<String, Object>();
						resultMap.put("error", exception == null ? null : exception.getMessage());
						// signedOut is always reported as false.
						resultMap.put("signedOut", false);
						resultMap.put("canceled", result == RaveCallbackResult.RESULT_CANCELED);
												
						ShowAccountScene.this.m_context.dispatchStatusEventAsync(m_callbackCode, ANECompat.toJson(resultMap));
					}
				});
				
				accountScene.show();
			}
			catch (Exception ex)
			{
				ANECompat.log(ex);
			}
			return null;
		}
	}
	
	/**
	 * True only for a logged-in user who is not a guest, so a guest session yields false. Returns
	 * null on failure.
	 */
	public class IsLoggedIn implements FREFunction
	{
		@Override
		public FREObject call(FREContext context, FREObject[] args){
			FREObject result = null;
			try
			{
				boolean isLoggedIn = MidaLor.isLoggedIn() && !MidaLor.isLoggedInAsGuest();
				result = FREObject.newObject(isLoggedIn);
			}
			catch (Exception ex)
			{
				ANECompat.log(ex);
			}
			return result;
		}
	}
	
	/**
	 * Returns null on failure.
	 */
	public class IsLoggedInAsGuest implements FREFunction
	{
		@Override
		public FREObject call(FREContext context, FREObject[] args){
			FREObject result = null;
			try
			{
				boolean isGuest = MidaLor.isLoggedInAsGuest();
				result = FREObject.newObject(isGuest);
			}
			catch (Exception ex)
			{
				ANECompat.log(ex);
			}
			return result;
		}
	}
	
	/**
	 * The callback code is optional. With no arguments the logout still runs, but no event is
	 * sent.
	 */
	public class Logout implements FREFunction
	{		
		private FREContext m_context;
		private String m_callbackCode;

		@Override
		public FREObject call(FREContext context, FREObject[] args){
			try
			{
				m_context = context;
				m_callbackCode = args.length > 0 ? args[0].getAsString() : null;
				MidaLor.logOut(new RaveCompletionListener()
                {
                    @Override
                    public void onComplete(RaveException ex)
                    {
                        ANECompat.log("Logout complete");
                        if (m_callbackCode != null)
                        {
                            final Map<String, Object> result = new HashMap<String, Object>();
                            result.put("error", ex == null ? null : ex.getMessage());
                            m_context.dispatchStatusEventAsync(m_callbackCode, ANECompat.toJson(result));
                        }
                    }
                });

			}
			catch (Exception ex)
			{
				ANECompat.log(ex);
			}
			return null;
		}		
	}

	public class LoginAsGuest implements FREFunction
	{		
		private FREContext m_context;
		private String m_callbackCode;

		@Override
		public FREObject call(FREContext context, FREObject[] args){
			try
			{
				m_callbackCode = args[0].getAsString();
				m_context = context;
				// With AutoGuestLogin enabled the request is refused at once and no login is
				// attempted. The event carries a fixed error and the current guest state as
				// loggedIn.
				if(RaveSettings.getAsBoolean(RaveSettings.General.AutoGuestLogin))
				{
					final Map<String, Object> result = new HashMap<String, Object>();
					result.put("error",  "Cannot login as guest when AutoGuestLogin enabled");
					result.put("loggedIn",  MidaLor.isLoggedInAsGuest());
					m_context.dispatchStatusEventAsync(m_callbackCode, ANECompat.toJson(result));
				}
				else
				{
					// Otherwise the event carries only error.
					MidaLor.loginAsGuest(new RaveCompletionListener()
                    {
                        @Override
                        public void onComplete(RaveException ex)
                        {
                            final Map<String, Object> result = new HashMap<String, Object>();
                            result.put("error", ex == null ? null : ex.getMessage());
                            m_context.dispatchStatusEventAsync(m_callbackCode, ANECompat.toJson(result));
                        }
                    });
				}
			}
			catch (Exception ex)
			{
				ANECompat.log(ex);
			}
			return null;
		}
	}
	
	/**
	 * Synchronous readiness check for the provider named in args[0]. Returns null on failure.
	 */
	public class IsProviderReady implements FREFunction
	{
		@Override
		public FREObject call(FREContext context, FREObject[] args){
			try
			{
				String provider = args[0].getAsString();				
				boolean ready = MidaLor.isPluginReady(provider);
				return FREObject.newObject(ready);
			}
			catch (Exception ex)
			{
				ANECompat.log(ex);
				return null;
			}
		}
	}
	
	/**
	 * args[0] is the provider and args[1] the callback code.
	 */
	public class CheckProviderReadiness implements FREFunction
	{	
		private FREContext m_context;
		private String m_callbackCode;

		@Override
		public FREObject call(FREContext context, FREObject[] args){
			try
			{
				m_context = context;
				m_callbackCode = args[1].getAsString();
				final String provider = args[0].getAsString();
				MidaLor.authenticationManager.checkReadinessOf(provider, new RaveAuthenticationManager.RaveReadinessListener()
				{
					@Override
					public void onComplete(boolean ready, RaveException exception)
					{
						final Map<String, Object> result = new HashMap<String, Object>();
						// error is always null here, and the listener's exception is not passed
						// on. status repeats ready as the string "true" or "false".
						result.put("error", null);
						result.put("ready", ready);
						result.put("status", "" + ready);
						m_context.dispatchStatusEventAsync(m_callbackCode, ANECompat.toJson(result));
					}
					
				});
			}
			catch (Exception ex)
			{
				ANECompat.log(ex);
			}
			return null;
		}		
	}
		
	/**
	 * args[0] is the provider and args[1] the callback code. connected is true exactly when the
	 * connect reports no exception.
	 */
	public class ConnectToProvider implements FREFunction
	{
		private FREContext m_context;
		private String m_callbackCode;
		
		@Override
		public FREObject call(FREContext context, FREObject[] args){
			try
			{
				ANECompat.log("XXXX CONNECT TO PROVIDER");
				final String provider = args[0].getAsString();
				m_callbackCode = args[1].getAsString();
				m_context = context;
				MidaLor.connectTo(provider, new RaveCompletionListener() {
					@Override
					public void onComplete(RaveException ex) {
						// The progress indicator is dismissed before the result is reported.
						MidaLor.getProgress().dismiss();
						final Map<String, Object> result = new HashMap<String, Object>();
						result.put("error", ex == null ? null : ex.getMessage());
						result.put("connected", ex == null);						
						m_context.dispatchStatusEventAsync(m_callbackCode, ANECompat.toJson(result));
						ANECompat.log("XXXX CONNECT TO PROVIDER - CONNECTED = " + (ex == null ? "YES" : ex.getMessage()));
						ANECompat.log("XXXX TOKEN present = " + (MidaLor.authenticationManager.getCurrentTokenFrom(provider) != null));
					}					
				});
			}
			catch (Exception ex)
			{
				ANECompat.log(ex);
			}
			return null;
		}
	}
	
	/**
	 * Fetches an access token asynchronously. args[0] is the callback code, and the event carries
	 * accessToken and error.
	 */
	public class GetAccessToken implements FREFunction
	{		
		private FREContext m_context;
		private String m_callbackCode;
		
		@Override
		public FREObject call(FREContext context, FREObject[] args){
			try
			{
				m_callbackCode = args[0].getAsString();
				m_context = context;
				MidaLor.usersManager.fetchAccessToken(new AccessTokenListener() {
					
					@Override
					public void onComplete(String accessToken, RaveException exception) {
						final Map<String, Object> result = new HashMap<String, Object>();
						result.put("error", exception == null ? null : exception.getMessage());
						result.put("accessToken", accessToken);
						m_context.dispatchStatusEventAsync(m_callbackCode, ANECompat.toJson(result));
					}
				});				
			}
			catch (Exception ex)
			{
				ANECompat.log(ex);
			}
			return null;
		}
	}
	
	/**
	 * args[0] is the provider and args[1] the callback code.
	 */
	public class LoginWithProvider implements FREFunction
	{		
		private String m_callbackCode;
		private FREContext m_context;
		@Override
		public FREObject call(FREContext context, FREObject[] args){
			try
			{
				m_context = context;
				m_callbackCode = args[1].getAsString();
				final String provider = args[0].getAsString();
				// This provider name opens the scene's own login UI instead of
				// MidaLor.loginWith. Its result carries "accountCreated" in addition to the
				// usual fields.
				if(provider.equals("BigFish"))
				{
					LoginThirdPartyScene scene = new LoginThirdPartyScene(ANECompatContext.this.getActivity());
					
					scene.setListener(new BigFishSignUpListener() {
						
						@Override
						public void onSceneComplete(RaveCallbackResult result, BigFishSignUpData signUpData, RaveException exception) {
							final Map<String, Object> resultMap = new HashMap<String, Object>();
							resultMap.put("error", exception == null ? null : exception.getMessage());
							boolean isAnonymous = MidaLor.isAnonymous();
							resultMap.put("loggedIn", !isAnonymous);
							resultMap.put("canceled", result == RaveCallbackResult.RESULT_CANCELED);
							// accountCreated is true only for RESULT_SUCCESSFUL. loggedIn is read
							// from MidaLor.isAnonymous, not from the scene result.
							resultMap.put("accountCreated", result == RaveCallbackResult.RESULT_SUCCESSFUL);
													
							LoginWithProvider.this.m_context.dispatchStatusEventAsync(m_callbackCode, ANECompat.toJson(resultMap));
						}
					});
					
					scene.show();
				}
				else
				{
					// For any other provider: log in, then check that the provider is ready before
					// reporting, and connect to it when it is not.
					MidaLor.loginWith(provider, new RaveCompletionListener() {
						@Override
						public void onComplete(RaveException ex) {
							MidaLor.getProgress().dismiss();
							ANECompat.log("loginWith " + provider);
							final Map<String, Object> result = new HashMap<String, Object>();
							result.put("error", ex == null ? null : ex.getMessage());
							result.put("loggedIn", ex == null);
							// The payload is fixed here. loggedIn is true exactly when login had
							// no exception, and the readiness and connect steps below send this
							// same string.
							final String resultStr = ANECompat.toJson(result);
							ANECompat.log("isReady? " + MidaLor.isPluginReady(provider));
							// A failed login is reported at once, skipping the readiness and
							// connect steps.
							if(ex != null)
							{
								m_context.dispatchStatusEventAsync(m_callbackCode, resultStr);
							}
							else
							{
								ANECompat.log("calling checkReadiness");
								MidaLor.authenticationManager.checkReadinessOf(provider, new RaveAuthenticationManager.RaveReadinessListener() {
									
									@Override
									public void onComplete(boolean ready, RaveException exception) {
										if(ready)
										{
											ANECompat.log("XXXX loginWithProvider TOKEN present = " + (MidaLor.authenticationManager.getCurrentTokenFrom(provider) != null));
											m_context.dispatchStatusEventAsync(m_callbackCode, resultStr);	
										}
										else
										{
											ANECompat.log("calling connectTo " + provider);
											// The connect result does not change the event. The
											// successful-login payload is sent even if connecting
											// fails, and the exception is only logged.
											MidaLor.connectTo(provider, new RaveCompletionListener()
                                            {
                                                @Override
                                                public void onComplete(RaveException ex)
                                                {
                                                    ANECompat.log("connectTo onComplete " + (ex == null ? "ok" : "error"));
                                                    ANECompat.log("XXXX loginWithProvider2 TOKEN present = " + (MidaLor.authenticationManager.getCurrentTokenFrom(provider) != null));
                                                    m_context.dispatchStatusEventAsync(m_callbackCode, resultStr);
                                                    if (ex != null)
                                                    {
                                                        ANECompat.log(ex);
                                                    }
                                                }
                                            });									
										}
									}
								});
							}
						}
					});
				}
			}
			catch (Exception ex)
			{
				ANECompat.log(ex);
			}
			return null;
		}
	}	

	/**
	 * Reports Facebook contacts as JSON with error and friends. Each friend holds facebookId,
	 * displayName and a Graph picture URL built from the id. args[0] is the callback code.
	 */
	public class GetFacebookFriends implements FREFunction
	{		
		private String m_callbackCode;
		private FREContext m_context;
		
		@Override
		public FREObject call(FREContext context, FREObject[] args)
		{
			try
			{
				m_context = context;
				m_callbackCode = args[0].getAsString();
				final String provider = "Facebook";
				final RaveContactsManager.RaveContactsFilter filter = RaveContactsManager.RaveContactsFilter.INCLUDE_ALL;
				final RaveContactsManager.RaveContactsListener listener = new RaveContactsManager.RaveContactsListener()
                {
                    @Override
                    public void onComplete(List<RaveContact> contacts, RaveException ex)
                    {
                        ANECompat.log("GetFacebookFriends onComplete " + contacts + " " + ex);
                        JSONObject result = new JSONObject();
                        try
                        {
                            // org.json's put with a null value removes the key, so a fetch without
                            // an exception sends no error field at all.
                            result.put("error", ex == null ? null : ex.getMessage());

                            JSONArray friends = new JSONArray();

                            // If this loop throws, for example on a null contact list, the event
                            // is still sent with what was stored before, so friends may be
                            // missing.
                            for(RaveContact contact : contacts)
                            {
                                String name = contact.getDisplayName();
                                // The id comes from the contact's external ids under the key
                                // "Facebook". A contact without one has no facebookId key, and its
                                // picture URL contains the text null.
                                String facebookId = contact.getExternalIds().get("Facebook");
                                JSONObject friendObj = new JSONObject();
                                friendObj.put("facebookId", facebookId);
                                friendObj.put("displayName", name);
                                friendObj.put("pictureURL", "http://graph.facebook.com/" + facebookId  + "/picture");
                                friends.put(friendObj);
                            }

                            result.put("friends", friends);
                        }
                        catch(Exception ex2)
                        {
                            ANECompat.log(ex2);
                        }
                        ANECompat.log("RESULT = " + result);
                        m_context.dispatchStatusEventAsync(m_callbackCode, result.toString());
                    }
                };
				
				// Contacts are fetched only after readiness is known. When the provider is not
				// ready, the code connects first and then fetches regardless of the connect
				// result.
				MidaLor.authenticationManager.checkReadinessOf(provider, new RaveAuthenticationManager.RaveReadinessListener() {
					@Override
					public void onComplete(boolean ready, RaveException exception) {
						if(ready)
						{
							MidaLor.contactsManager.fetchExternalFrom(provider, filter, listener);
						}
						else
						{
							MidaLor.connectTo(provider, new RaveCompletionListener() {								
								@Override
								public void onComplete(RaveException ex) {
									MidaLor.contactsManager.fetchExternalFrom(provider, filter, listener);
								}
							});
						}
						
					}
				});
			}
			catch (Exception ex)
			{
				ANECompat.log(ex);
			}
			
			return null;
		}
	}

	/**
	 * Asks the Graph API for the current user's invitable_friends field, limit 100, with the SDK's
	 * current access token. Reports error and friends as JSON under the callback code from
	 * args[0].
	 */
	public class GetFacebookInvitableFriends implements FREFunction
	{
		private String m_callbackCode;
		private FREContext m_context;

		@Override
		public FREObject call(FREContext context, FREObject[] args)
		{
			try
			{
				m_context = context;
				m_callbackCode = args[0].getAsString();

				GraphRequest request = GraphRequest.newMeRequest(
					AccessToken.getCurrentAccessToken(),
					new GraphRequest.GraphJSONObjectCallback()
					{
						@Override
						public void onCompleted(JSONObject obj, GraphResponse response)
						{
							JSONObject result = new JSONObject();
							try
							{
								// A null error is not stored, because org.json drops null values.
								result.put("error", response.getError() == null ? null : response.getError().getErrorUserMessage());

								// Expected shape: invitable_friends.data is an array of entries,
								// each with id, name and picture.data.url. Any missing key throws,
								// the catch below sets error to the exception message, and friends
								// is left out.
								JSONObject invitableFriends = obj.getJSONObject("invitable_friends");
								JSONArray dataArray = invitableFriends.getJSONArray("data");

								JSONArray friends = new JSONArray();
								for(int i=0; i<dataArray.length(); i++)
								{
									JSONObject friendEntry = dataArray.getJSONObject(i);
									JSONObject picture = friendEntry.getJSONObject("picture");
									JSONObject data = picture.getJSONObject("data");

									String url = data.getString("url");
									String fbId = friendEntry.getString("id");
									String name = friendEntry.getString("name");

									JSONObject friendObj = new JSONObject();
		                            friendObj.put("facebookId", fbId);
		                            friendObj.put("displayName", name);
		                            friendObj.put("pictureURL", url);
		                            friends.put(friendObj);
								}
								result.put("friends", friends);
							}
							catch (Exception e)
							{
								try
								{
									result.put("error", e.getMessage());
								}
								catch (Exception ex)
								{
								}
							}
							m_context.dispatchStatusEventAsync(m_callbackCode, result.toString());
						}
					}
				);
				// Parameters are set after the request is built and before executeAsync. The
				// callback runs when the response arrives.
				Bundle params = new Bundle();
				params.putString("limit", "100");
				params.putString("fields", "invitable_friends");
				request.setParameters(params);
				request.executeAsync();
			}
			catch (Exception ex)
			{
				// A failure before sending is reported with the exception message. If even that
				// fails, nothing is dispatched.
				JSONObject result = new JSONObject();
				try
				{
					result.put("error", ex.getMessage());
					m_context.dispatchStatusEventAsync(m_callbackCode, result.toString());
				}
				catch (Exception e)
				{
				}
			}
			return null;
		}
	}

	/**
	 * Opens the Facebook game request dialog. args[0] is a comma-separated list of recipient ids,
	 * args[2] the message and args[3] the callback code; args[1] is not read.
	 */
	public class SendFacebookRequest implements FREFunction
	{
		private FREContext m_context = null;
		private String m_callbackCode = null;
		private String m_message = null;
		private List<String> m_recipients = null;

		@Override
		public FREObject call(final FREContext context, FREObject[] args)
		{
			ANECompat.log("ANECompatContext SendFacebookRequest");
			m_context = context;
			try
			{
				// For example "111,222" gives recipients 111 and 222. Arrays.asList returns a
				// fixed-size list backed by the split array.
				final String[] fbuids = args[0].getAsString().split(",");
				m_recipients = Arrays.asList(fbuids);
				
				m_message = args[2].getAsString();

				m_callbackCode = args[3].getAsString();
				// The Facebook SDK is initialized with the application context only when it is not
				// initialized yet.
				if (!FacebookSdk.isInitialized())
				{
					FacebookSdk.sdkInitialize(ANECompatContext.this.getActivity().getApplicationContext());
				}
			}
			catch (Exception ex)
			{
				// A failure in argument reading or SDK initialization sends an error event and
				// returns before any dialog is built.
				ANECompat.log("AT SendFacebookRequest Exception" + ex.getMessage());
				JSONObject result = new JSONObject();
				try
				{
					result.put("error", ex.getMessage());
					m_context.dispatchStatusEventAsync(m_callbackCode, result.toString());
				}
				catch (Exception e)
				{
					ANECompat.log("AT SendFacebookRequest Exception2" + e.getMessage());
					m_context.dispatchStatusEventAsync(m_callbackCode, null);
				}
				return null;
			}

			// Two checks gate the dialog: the static canShow for the dialog type, then canShow for
			// this content. If either fails, an empty JSON object is sent and no dialog appears.
			if (GameRequestDialog.canShow())
			{
				final GameRequestDialog requestDialog = new GameRequestDialog(ANECompatContext.this.getActivity());
				
				CallbackManager callbackManager = CallbackManager.Factory.create();
				// Success and cancel both send an empty JSON object. Only onError sends an error
				// field.
				FacebookCallback<GameRequestDialog.Result> callback = new FacebookCallback<GameRequestDialog.Result>() {
				    @Override
				    public void onSuccess(GameRequestDialog.Result result) {
				        String id = result.getRequestId();
				        ANECompat.log("onSuccess = " + id);
				        m_context.dispatchStatusEventAsync(m_callbackCode,  "{}");
				    }
	
				    @Override
				    public void onCancel() {
				        ANECompat.log("onCANCEL");
				        m_context.dispatchStatusEventAsync(m_callbackCode,  "{}");
				    }
				
				    @Override
				    public void onError(FacebookException error) {
				    	ANECompat.log("onERROR = " + error.getMessage());
				    	JSONObject response = new JSONObject();
				    	try
				    	{
				    		response.put("error", error.getMessage());
				    	}
				    	catch (Exception ex)
				    	{				    		
				    	}
				    	m_context.dispatchStatusEventAsync(m_callbackCode, response.toString());
				    }
				};
				
				try
				{
					// A failure to register the callback is only logged; the dialog is still
					// shown.
					requestDialog.registerCallback(callbackManager, callback);
				}catch(FacebookException exception){
					ANECompat.log("Exception on setting callback manager");
					ANECompat.log(exception.getMessage());
				}
				
				GameRequestContent content = new GameRequestContent.Builder()
					.setMessage(m_message)
					.setRecipients(m_recipients)
					.build();
					
				if (requestDialog.canShow(content))
				{
					ANECompat.log("showing requestDialog " + content.toString());
					requestDialog.show(content);
					ANECompat.log("after show requestDialog call");
					// show returns before the user acts, and an empty object is sent at that
					// point. The registered callback may send a further event later.
					m_context.dispatchStatusEventAsync(m_callbackCode,  "{}");
				}
				else
				{
					ANECompat.log("Cannot show that content for that GameRequestDialog");
					m_context.dispatchStatusEventAsync(m_callbackCode,  "{}");
				}
			}
			else
			{
				ANECompat.log("GameRequestDialog not able to be shown");
				m_context.dispatchStatusEventAsync(m_callbackCode,  "{}");
			}
			ANECompat.log("return from function");
			return null;
		}
	}

	/**
	 * args[0] is a URL query string and args[1] the callback code. Finds the request ids in it,
	 * fetches the first request's data from the Graph API, sends it as JSON and then deletes that
	 * request. In every other case it sends an empty JSON object.
	 */
	public class ProcessIncomingFacebookRequest implements FREFunction
	{		
		private FREContext m_context;
		private String m_callbackCode;

		@Override
		public FREObject call(FREContext context, FREObject[] args)
		{
			ANECompat.log("processIncomingFacebookRequest " + args);
			try
			{
				m_context = context;
				m_callbackCode = args[1].getAsString();
				final String url = args[0].getAsString();
				String[] requestIds = null;
				ANECompat.log("url = " + url);
				// Each &-separated part is split on =. Only parts with exactly one = are
				// considered, and the first request_ids part wins. For example
				// "request_ids=123,456&ref=x" gives ids 123 and 456, and only 123 is used.
				for (String part : url.split("&"))
				{
					String[] subparts = part.split("=");
					if (subparts.length == 2)
					{
						if (subparts[0].equals("request_ids"))
						{
							requestIds = subparts[1].split(",");
							break;
						}
					}
				}
				if (requestIds != null && requestIds.length > 0)
				{
					final String requestID = requestIds[0];
					ANECompat.log("processIncomingFacebookRequest request_id " + requestID);
					getRequestData(requestIds[0],  new GraphRequest.GraphJSONObjectCallback()
					{
						@Override
						public void onCompleted(JSONObject obj, GraphResponse response)
						{
							ANECompat.log("processIncomingFacebookRequest onComplete " + response);
							// obj is null when the connect failed or the response carried no JSON
							// object. Then an empty object is sent and nothing is deleted.
							if(obj != null)
							{					
								ANECompat.log("InnerJSONObject = " + obj.toString());
								m_context.dispatchStatusEventAsync(m_callbackCode, obj.toString());
								ANECompat.log("delete request " + requestID);
								// Deletion starts only after the data has been dispatched, and its
								// outcome is only logged.
								deleteRequest(requestID);
							}
							else
							{
								m_context.dispatchStatusEventAsync(m_callbackCode, "{}");
							}
						}					
					});
					// Returns now; the event is sent later from the callback.
					return null;
				}
				// No request_ids part was found, so an empty object is reported.
				m_context.dispatchStatusEventAsync(m_callbackCode,  "{}");
			}
			catch (Exception ex)
			{
				ANECompat.log("processIncomingFacebookRequest " + ex);
				m_context.dispatchStatusEventAsync(m_callbackCode,  "{}");
			}
			return null;
		}

		/**
		 * Sends an asynchronous Graph DELETE for the request id with the current access token. The
		 * response is only logged.
		 */
		public void deleteRequest(final String inRequestId)
		{
			GraphRequest request = new GraphRequest(
			    AccessToken.getCurrentAccessToken(),
			    inRequestId,
			    null,
			    HttpMethod.DELETE,
			    new GraphRequest.Callback()
			    {
			    		@Override
			        	public void onCompleted(GraphResponse response)
			        	{
			    			ANECompat.log("delete request complete");
			        	}
			    }
			);

			request.executeAsync();
		}

		/**
		 * Connects to Facebook through MidaLor first, then GETs the request object by id with the
		 * SDK's current access token. A connect failure calls requestCallback with a null object
		 * and a null response.
		 */
		public void getRequestData(final String inRequestId, final GraphRequest.GraphJSONObjectCallback requestCallback)
		{
			MidaLor.connectTo("Facebook", new RaveCompletionListener()
			{
				@Override
				public void onComplete(RaveException ex)
				{
					if(ex == null)
					{
						GraphRequest request = new GraphRequest(
						    AccessToken.getCurrentAccessToken(),
						    inRequestId,
						    null,
						    HttpMethod.GET,
							new GraphRequest.Callback()
                            {
								@Override
								public void onCompleted(GraphResponse response)
								{
									ANECompat.log("FACEBOOK REQUEST COMPLETED " + response);
									// A null response is passed on as a null object.
									requestCallback.onCompleted(response == null ? null : response.getJSONObject(), response);
								}
							}
						);
						request.executeAsync();
					}
					else
					{
						requestCallback.onCompleted(null,  null);
					}
				}
			});
		}
	}
}
