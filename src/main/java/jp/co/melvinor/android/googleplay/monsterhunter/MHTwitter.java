/*
 * Handles Twitter sign-in and three asynchronous actions (tweet, follow, follow check) for the
 * game, exposing each outcome as a state enum that the caller polls. Login has three paths: saved
 * tokens restored in the constructor, browser OAuth through askOAuth followed by onNewIntent, or
 * xAuth through the background PostTask. Each path ends in createTwitterInstance, which builds the
 * AsyncTwitter client, registers a listener that writes the action states, saves the tokens and
 * marks success. Tokens, client and states are static and shared by all instances, and each
 * constructor resets the four states. tweet, follow and isFollow do nothing until a client exists.
 */
package jp.co.melvinor.android.googleplay.monsterhunter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.Relationship;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.TwitterMethod;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;



public class MHTwitter {

	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

	private static final String CALLBACK_URL = "myapp://oauth";

	
	private static String LOG_TAG = "MH_java";
	
	
	/**
	 * Set to _ing when xAuth starts, _success when createTwitterInstance completes, and _failed on
	 * every error path.
	 */
	enum eTwitterLoginState {
		eTwitterLoginState_non,
		eTwitterLoginState_ing,
		eTwitterLoginState_success,
		eTwitterLoginState_failed,
	};
	
	enum eTweetState {
		eTweetState_non,
		eTweetState_tweeting,
		eTweetState_success,
		eTweetState_failed,
	};
	
	enum eFollowState {
		eFollowState_non,
		eFollowState_following,
		eFollowState_success,
		eFollowState_failed,
	};
	
	/**
	 * Unlike the other actions, a completed check has two results, _follow or _not_follow.
	 */
	enum eIsFollowState {
		eIsFollowState_non,
		eIsFollowState_checking,
		eIsFollowState_follow,
		eIsFollowState_not_follow,
		eIsFollowState_failed,
	};

	

	/**
	 * Shared client built by createTwitterInstance and cleared by logout; while it is null, the
	 * three action methods return without doing anything.
	 */
	private static AsyncTwitter asyncTwitter = null;

	/**
	 * Holds the authorization started by askOAuth for onNewIntent to finish. If askOAuth has not
	 * run on this instance, it is null, the exchange in onNewIntent throws, and the catch sets
	 * _failed.
	 */
	private OAuthAuthorization mOauth = null;
    private static Configuration mConf;
	
	private PostTask postTask = null;

	/**
	 * Access token pair used to build the client; cleared on logout and on every failure path, and
	 * saved through mContext whenever it changes.
	 */
	private static String ACCESSTOKEN = "";
	private static String ACCESSTOKENSECRET = "";
	
	private static eTwitterLoginState loginResult = eTwitterLoginState.eTwitterLoginState_non;
	private static eTweetState tweetResult = eTweetState.eTweetState_non;
	private static eFollowState followResult = eFollowState.eFollowState_non;
	private static eIsFollowState isFollowResult = eIsFollowState.eIsFollowState_non;

	monsterhunter mContext;
	

	
	
	MHTwitter(Context context){
		mContext = (monsterhunter) context;
		
		loginResult = eTwitterLoginState.eTwitterLoginState_non;
		tweetResult = eTweetState.eTweetState_non;
		followResult = eFollowState.eFollowState_non;
		isFollowResult = eIsFollowState.eIsFollowState_non;
		
		// Restore a previously saved login
		if(mContext.loadTwitterAccess() == true){
			try{
				ACCESSTOKEN = mContext.loadTwitterAccessToken();
				ACCESSTOKENSECRET = mContext.loadTwitterAccessTokenSecret();
				this.createTwitterInstance();
			}catch(Exception e){
				ACCESSTOKEN = ""; 
				ACCESSTOKENSECRET = "";
				mContext.saveTwitterAccessToken(false, ACCESSTOKEN, ACCESSTOKENSECRET);	
				loginResult = eTwitterLoginState.eTwitterLoginState_failed;
			}
	
		}
	}
	
	

	public eTwitterLoginState getLoginState(){
		return loginResult;
	}
	
	public eTweetState getTweetState(){
		return tweetResult;
	}
	
	public eFollowState getFollowState(){
		return followResult;
	}
	
	public eIsFollowState getIsFollowState(){
		return isFollowResult;
	}
	
	/**
	 * This only acts when logged in. It clears the tokens, the client and the saved copy and resets
	 * the state to _non.
	 */
	public void logout(){
		if(loginResult == eTwitterLoginState.eTwitterLoginState_success){
			ACCESSTOKEN = ""; 
			ACCESSTOKENSECRET = "";
			asyncTwitter = null;
			mContext.saveTwitterAccessToken(false, ACCESSTOKEN, ACCESSTOKENSECRET);		
			loginResult = eTwitterLoginState.eTwitterLoginState_non;
		}		
	}
	
	/**
	 * Runs the xAuth exchange of id and password on PostTask and sets _ing; the call is ignored
	 * once logged in.
	 */
	public void askXAuth(String id, String pass){
		
		if(loginResult != eTwitterLoginState.eTwitterLoginState_success){
			postTask = new PostTask();
			postTask.execute(id,pass);
			loginResult = eTwitterLoginState.eTwitterLoginState_ing;
		}
	
	}

	public void askOAuth(){
		if(loginResult != eTwitterLoginState.eTwitterLoginState_success){

			
			ConfigurationBuilder cbuilder = new ConfigurationBuilder();
			cbuilder.setOAuthConsumerKey(CONSUMER_KEY);
			cbuilder.setOAuthConsumerSecret(CONSUMER_SECRET);
			Configuration conf = cbuilder.build();
			
			
			mOauth = new OAuthAuthorization(conf);
			// Clears any access token so that a new request token is fetched.
			mOauth.setOAuthAccessToken(null);
			String authUrl = "";
			
			try{
				// CALLBACK_URL is where the browser sends the user back, carrying the verifier
				// that onNewIntent reads.
				RequestToken requestToken = mOauth.getOAuthRequestToken(CALLBACK_URL);
				authUrl = requestToken.getAuthorizationURL();
			}catch(Exception e){
				ACCESSTOKEN = ""; 
				ACCESSTOKENSECRET = "";
				mContext.saveTwitterAccessToken(false, ACCESSTOKEN, ACCESSTOKENSECRET);	
				loginResult = eTwitterLoginState.eTwitterLoginState_failed;				
				return;
			}
			
			// Open the authorization page in the browser; it returns through onNewIntent
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(authUrl));
			mContext.startActivity(intent);

		}
	}

	/**
	 * Returns true only when the intent's URI starts with CALLBACK_URL and both the token exchange
	 * and the client build succeed. Any other URI returns false and leaves the state unchanged.
	 */
	protected boolean onNewIntent(Intent intent){

		boolean rtn = false;
		
		Uri uri = intent.getData();
		if (uri ==null) {
			return rtn;
		}
		if (uri.toString().startsWith(CALLBACK_URL)==true) {
			AccessToken accessToken =null;
			String verifier = uri.getQueryParameter("oauth_verifier");
			try{
				accessToken = mOauth.getOAuthAccessToken(verifier);
				ACCESSTOKEN = accessToken.getToken();
				ACCESSTOKENSECRET = accessToken.getTokenSecret();
				
				this.createTwitterInstance();
				
				rtn = true;
			}catch(Exception e){
				ACCESSTOKEN = ""; 
				ACCESSTOKENSECRET = "";
				mContext.saveTwitterAccessToken(false, ACCESSTOKEN, ACCESSTOKENSECRET);	
				loginResult = eTwitterLoginState.eTwitterLoginState_failed;				
			}
		}

		return rtn;
	}
	
	/**
	 * Builds the client from the current static token pair, so callers must set ACCESSTOKEN and
	 * ACCESSTOKENSECRET first. Tokens are saved and login marked _success only after the listener
	 * is attached.
	 */
	private void createTwitterInstance() throws TwitterException{
		
		ConfigurationBuilder cbuilder = new ConfigurationBuilder();
		cbuilder.setOAuthConsumerKey(CONSUMER_KEY);
		cbuilder.setOAuthConsumerSecret(CONSUMER_SECRET);
		cbuilder.setOAuthAccessToken(ACCESSTOKEN);
		cbuilder.setOAuthAccessTokenSecret(ACCESSTOKENSECRET);
		mConf = cbuilder.build();
		asyncTwitter =  new AsyncTwitterFactory(mConf).getInstance();

		// The async client calls these methods back once a request finishes, so the states change
		// after tweet, follow or isFollow has already returned.
		TwitterAdapter listener = new TwitterAdapter(){
			@Override
			public void updatedStatus(Status status) {
				tweetResult = eTweetState.eTweetState_success;
			}
			@Override
			public void createdFriendship(User user) {
				followResult  = eFollowState.eFollowState_success;
			}
			@Override
			public void gotShowFriendship(Relationship relationship){
				if(relationship.isSourceFollowingTarget() == true){
					isFollowResult =  eIsFollowState.eIsFollowState_follow;
				}else{
					isFollowResult =  eIsFollowState.eIsFollowState_not_follow;
				}
			}
			
            @Override
            public void onException(TwitterException te, TwitterMethod method) {
                te.printStackTrace();
                
                // Failures are routed by the TwitterMethod name: only these three requests change
                // a state, and any other failure is only printed.
                if (method.name().equals("UPDATE_STATUS")) {
                	tweetResult = eTweetState.eTweetState_failed;
                }
                if (method.name().equals("CREATE_FRIENDSHIP")) {
                	followResult = eFollowState.eFollowState_failed;
                }
                if (method.name().equals("SHOW_FRIENDSHIP")) {
                	isFollowResult = eIsFollowState.eIsFollowState_failed;
                }
            }	
		};
		asyncTwitter.addListener(listener);
			
		mContext.saveTwitterAccessToken(true, ACCESSTOKEN, ACCESSTOKENSECRET);	
		loginResult = eTwitterLoginState.eTwitterLoginState_success;

	
	}
	


	/**
	 * Sets _tweeting before sending, so a poll right after this call sees the tweet in progress;
	 * the listener later sets _success or _failed.
	 */
	public void tweet(String tweetStr){
		
		if(asyncTwitter != null){
			tweetResult = eTweetState.eTweetState_tweeting;
			asyncTwitter.updateStatus(tweetStr);
		}
	}

	public void follow(String targetUser){
		if(asyncTwitter != null){
			followResult = eFollowState.eFollowState_following;
			asyncTwitter.createFriendship(targetUser);
		}
	}
	

	/**
	 * getScreenName may throw; that failure sets _failed here directly instead of through the
	 * listener.
	 */
	public void isFollow(String targetUser){
		if(asyncTwitter != null){
			try {
				isFollowResult = eIsFollowState.eIsFollowState_checking;
				asyncTwitter.showFriendship(asyncTwitter.getScreenName(), targetUser);
			} catch (TwitterException e) {
				e.printStackTrace();
				isFollowResult = eIsFollowState.eIsFollowState_failed;
			} 
		}
	}	
	

		
		// Performs the xAuth login (id, password) off the UI thread
		private class PostTask extends AsyncTask<String, Void, AccessToken> { 
			@Override 
			protected void onPreExecute() { 
				super.onPreExecute(); 
			} 
			
			
			/**
			 * params[0] is the id and params[1] the password. On an error it returns a null token,
			 * after setting _failed here on the background thread.
			 */
			@Override 
			protected AccessToken doInBackground(String... params) {
				AccessToken accessToken = null;
				if (null != params) { 
					try { 
						ConfigurationBuilder cbuilder = new ConfigurationBuilder();
						cbuilder.setOAuthConsumerKey(CONSUMER_KEY);
						cbuilder.setOAuthConsumerSecret(CONSUMER_SECRET);
						TwitterFactory twitterfactory = new TwitterFactory(cbuilder.build());
						Twitter twitter = twitterfactory.getInstance();
						
						accessToken = twitter.getOAuthAccessToken(
								params[0], 
								params[1]); 
						
					} catch (TwitterException e) { 
						e.printStackTrace();				
						loginResult = eTwitterLoginState.eTwitterLoginState_failed;
					} 
				} else {
					loginResult = eTwitterLoginState.eTwitterLoginState_failed;
				} 
				return accessToken;
			} 
			

			/**
			 * A null token sets _failed; otherwise the token pair is stored and the client built,
			 * and a failed build clears the tokens and their saved copy.
			 */
			@Override 
			protected void onPostExecute(AccessToken token) 
			{ 
				super.onPostExecute(token);
				
	            if(token != null){
	                ACCESSTOKEN = token.getToken();
	                ACCESSTOKENSECRET = token.getTokenSecret();
	                
	                try{
	                	createTwitterInstance();	                	
	                }catch(Exception e){
	                	ACCESSTOKEN = ""; 
						ACCESSTOKENSECRET = "";
						mContext.saveTwitterAccessToken(false, ACCESSTOKEN, ACCESSTOKENSECRET);	
						loginResult = eTwitterLoginState.eTwitterLoginState_failed;
	                }
	                
	            }else{
	            	loginResult = eTwitterLoginState.eTwitterLoginState_failed;
	            }
            
			} 

		} 


}
