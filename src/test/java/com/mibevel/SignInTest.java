/*
 * Drives Login and Register through their fields and buttons against users on the test server. For
 * sign-in it checks the toasts, what is stored in SPUser and the User singleton, and which screen
 * opens next. For registration it checks the user record written and the Terms screen, whose
 * WebView loads the terms page and whose two ways back both restart Register.
 */
package com.mibevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.mibevel.Models.User;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends Fixture {

    /**
     * Builds a fresh Login for each attempt and returns it so the caller can inspect what it
     * started.
     */
    private Login login(String mobile, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    private static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registeredUserSignsInAndLandsOnUsers() throws Exception {
        addUser("5551001", "Ann", "secret");
        Login login = login("5551001", "secret");
        // Sign-in finishes asynchronously, so the test waits for any started activity before
        // checking which one it was.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(Users.class.getName(), started(login));
        assertEquals("5551001", SPUser.getValue(app, "mobile"));
        assertEquals("Ann", SPUser.getValue(app, "name"));
        assertEquals("", SPUser.getValue(app, "image"));
        // userid is the mobile number read as a long: "5551001" becomes 5551001L.
        assertEquals(5551001L, SPUser.getLongValue(app, "userid"));
        assertEquals("Ann", User.getInstance().name);
        assertEquals("5551001", User.getInstance().deviceId);
    }

    @Test
    public void signInRefusesEmptyFieldUnknownNumberAndWrongPassword() throws Exception {
        addUser("5551001", "Ann", "secret");
        // An empty password is refused before any lookup. Each attempt uses a new Login, but the
        // toast checked is always the latest one shown by any of them.
        Login login = login("5551001", "");
        awaitToast("Please enter mobile and password");
        login = login("5559999", "secret");
        awaitToast("User not found");
        login = login("5551001", "wrong");
        awaitToast("Incorrect password");
        assertNull(shadowOf(login).getNextStartedActivity());
        // userid stays at 0, the value read back when nothing was stored, so a failed attempt
        // stores nothing.
        assertEquals(0, SPUser.getLongValue(app, "userid"));
    }

    @Test
    public void registerWritesTheUserAndOpensLogin() throws Exception {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        ((EditText) register.findViewById(R.id.et_name)).setText("Bob");
        ((EditText) register.findViewById(R.id.et_mobile)).setText("5551002");
        ((EditText) register.findViewById(R.id.et_password)).setText("pw");
        // The about field is left empty here, so this shows it is required like the others.
        register.findViewById(R.id.rb_male).performClick();
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("Please fill all the fields", ShadowToast.getTextOfLatestToast());
        assertNull(started(register));

        ((EditText) register.findViewById(R.id.et_about)).setText("Hi there");
        register.findViewById(R.id.btn_register).performClick();
        // Register opens Login at once, before the write reaches the server; hence the wait that
        // follows.
        assertEquals(Login.class.getName(), started(register));
        await(() -> server.get("users/5551002") != null);
        Map<?, ?> user = (Map<?, ?>) server.get("users/5551002");
        assertEquals("Bob", user.get("fullname"));
        assertEquals("5551002", user.get("mobile"));
        assertEquals("pw", user.get("password"));
        // Choosing rb_male stores the gender as the text "Male".
        assertEquals("Male", user.get("gender"));
        assertEquals("Hi there", user.get("about"));
    }

    @Test
    public void termsLoadItsPageAndGoBackToRegister() {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        register.findViewById(R.id.tv_terms).performClick();
        Intent terms = shadowOf(register).getNextStartedActivity();
        TermasActivity termas = Robolectric.buildActivity(TermasActivity.class, terms).setup().get();
        assertEquals("https://terms-app.example/", shadowOf((WebView) termas.findViewById(R.id.webview)).getLastLoadedUrl());
        termas.onBackPressed();
        assertBackToRegister(termas);
        termas.findViewById(R.id.img_back).performClick();
        assertBackToRegister(termas);
    }

    private static void assertBackToRegister(Activity termas) {
        Intent back = shadowOf(termas).getNextStartedActivity();
        assertEquals(Register.class.getName(), back.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so Register starts in a cleared task
        // rather than on top of Terms.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());
    }
}
