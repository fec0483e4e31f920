package jp.co.melvinor.android.googleplay.monsterhunter;

import static jp.co.melvinor.android.googleplay.monsterhunter.LaunchTest.waitFor;
import static jp.co.melvinor.android.googleplay.monsterhunter.SoundTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import twitterstub.TwitterServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
    static TwitterServer server;
    ActivityController<monsterhunter> controller;
    monsterhunter activity;
    MHTwitter twitter;

    @Before
    public void launch() throws Exception {
        if (server == null) {
            server = new TwitterServer("hunter", "secret", "guild", "guild-pass");
            System.setProperty("twitter4j.restBaseURL", server.url() + "/1.1/");
            System.setProperty("twitter4j.oauth.requestTokenURL", server.url() + "/oauth/request_token");
            System.setProperty("twitter4j.oauth.authorizationURL", server.url() + "/oauth/authorize");
            System.setProperty("twitter4j.oauth.accessTokenURL", server.url() + "/oauth/access_token");
        }
        controller = Robolectric.buildActivity(monsterhunter.class).setup();
        activity = controller.get();
        twitter = activity.mTwitter;
    }

    MHTwitter.eTwitterLoginState xAuth(String password) throws Exception {
        twitter.askXAuth("hunter", password);
        AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field(twitter, "postTask");
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        return twitter.getLoginState();
    }

    @Test
    public void xAuthLoginIsSavedAndTweetFollowAndLogoutWork() throws Exception {
        assertEquals(MHTwitter.eTwitterLoginState.eTwitterLoginState_failed, xAuth("wrong"));
        assertFalse(activity.loadTwitterAccess());
        assertEquals(MHTwitter.eTwitterLoginState.eTwitterLoginState_success, xAuth("secret"));
        assertTrue(activity.loadTwitterAccess());
        assertEquals(MHTwitter.eTwitterLoginState.eTwitterLoginState_success, new MHTwitter(activity).getLoginState());

        twitter.tweet("Hunting with friends");
        waitFor(() -> twitter.getTweetState() != MHTwitter.eTweetState.eTweetState_tweeting);
        assertEquals(MHTwitter.eTweetState.eTweetState_success, twitter.getTweetState());
        assertEquals(List.of("Hunting with friends"), server.statuses);

        twitter.isFollow("guild");
        waitFor(() -> twitter.getIsFollowState() != MHTwitter.eIsFollowState.eIsFollowState_checking);
        assertEquals(MHTwitter.eIsFollowState.eIsFollowState_not_follow, twitter.getIsFollowState());
        twitter.follow("guild");
        waitFor(() -> twitter.getFollowState() != MHTwitter.eFollowState.eFollowState_following);
        assertEquals(MHTwitter.eFollowState.eFollowState_success, twitter.getFollowState());
        twitter.isFollow("guild");
        waitFor(() -> twitter.getIsFollowState() != MHTwitter.eIsFollowState.eIsFollowState_checking);
        assertEquals(MHTwitter.eIsFollowState.eIsFollowState_follow, twitter.getIsFollowState());

        twitter.logout();
        twitter.tweet("after logout");
        waitFor(() -> twitter.getTweetState() != MHTwitter.eTweetState.eTweetState_tweeting);
        assertEquals(List.of("Hunting with friends"), server.statuses);
        assertFalse(activity.loadTwitterAccess());
        assertEquals("", activity.loadTwitterAccessToken());
        assertEquals(MHTwitter.eTwitterLoginState.eTwitterLoginState_non, new MHTwitter(activity).getLoginState());
    }

    @Test
    public void browserLoginComesBackThroughOnNewIntent() throws Exception {
        twitter.askOAuth();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        String callback = page.getHeaderField("Location");
        assertTrue(callback, callback.startsWith("myapp://oauth?"));

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
        assertEquals(MHTwitter.eTwitterLoginState.eTwitterLoginState_success, twitter.getLoginState());
        assertTrue(activity.loadTwitterAccess());
    }
}
