/*
 * Checks the two fields in the click handler, then runs the login call in a BackgroundTask and
 * handles the outcome in onPostExecute. Each failure is reported with a long toast: a missing
 * field, the server's message, or a generic failure text. The login goes through the app-wide
 * ForumManager, so a success also leaves its session in place for later forum calls.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.Forum;
import com.wellaren.remote.forum.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ErrorLogger;

import echomutovsko.online.R;

/**
 * Signs in to the forum of ARG_MODULE_ID with a user name and password. On success both are
 * stored for that forum, the result is RESULT_OK and the screen closes.
 */
public final class ForumSignInActivity extends ForumActivity {
    private ApplicationContext appContext;
    private EditText nameInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        appContext = (ApplicationContext) getApplicationContext();
        nameInput = (EditText) findViewById(R.id.sign_in_name);
        passwordInput = (EditText) findViewById(R.id.sign_in_password);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString();
                String password = passwordInput.getText().toString();
                // Both fields are required; an empty one stops here with a toast, and no request
                // is made.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
                    Toast.makeText(ForumSignInActivity.this, R.string.sign_in_missing, Toast.LENGTH_LONG).show();
                } else {
                    new SignInTask(name, password).execute();
                }
            }
        });
    }

    private final class SignInTask extends BackgroundTask {
        private final String name;
        private final String password;

        SignInTask(String name, String password) {
            this.name = name;
            this.password = password;
        }

        @Override
        protected Object doInBackground() {
            // Any failure, whether network, JSON or other, is logged and becomes null, which
            // onPostExecute treats as a failed sign-in with the generic text.
            try {
                return appContext.forumManager.login(name, password);
            } catch (Exception e) {
                ErrorLogger.log(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            ServiceResult<String> login = (ServiceResult<String>) result;
            if (login != null && login.success) {
                // The credentials are stored under the forum of the ARG_MODULE_ID extra; without
                // that extra the id defaults to 0.
                Forum forum = appContext.forumManager.getForum(getIntent().getLongExtra("ARG_MODULE_ID", 0));
                appContext.preferences.setForumUserName(forum, name);
                appContext.preferences.setForumPassword(forum, password);
                // RESULT_OK reaches the caller's onActivityResult after finish closes this screen.
                setResult(RESULT_OK);
                finish();
            } else {
                // The server's message is preferred; with no result or an empty message, the
                // sign_in_failed text is shown instead.
                String message = login != null && !TextUtils.isEmpty(login.message) ? login.message
                        : getString(R.string.sign_in_failed);
                Toast.makeText(ForumSignInActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
