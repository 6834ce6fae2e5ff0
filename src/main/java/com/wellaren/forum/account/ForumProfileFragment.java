/*
 * Shows one forum user's profile as a card of label and value rows. onActivityCreated reads the
 * module id and an optional user name and id from the arguments, then starts ProfileLoadTask. The
 * task's loadProfile fetches the profile, first logging in with stored credentials when no user is
 * named and none is loaded. onPostExecute stores the result in profile and turns its present
 * fields into ProfileRow entries for a new ProfileCardList, whose header reads profile for its
 * title and avatar. The refresh menu item and the result for request code 111 run the same task
 * again, and submitting a search query opens ForumSearchActivity.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.ProfileRow;
import com.wellaren.data.forum.Forum;
import com.wellaren.data.forum.UserProfile;
import com.wellaren.forum.AppFragment;
import com.wellaren.remote.forum.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.DateFormatter;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import echomutovsko.online.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Of the SearchView callbacks, only onQueryTextSubmit does anything; the others return false so
 * the SearchView keeps its default behaviour.
 */
public final class ForumProfileFragment extends AppFragment implements SearchView.OnCloseListener,
        SearchView.OnQueryTextListener {
    /**
     * Card that lists one row per ProfileRow in rows; rows must be set before the card is built,
     * because initChildren() iterates it without a null check.
     */
    public final class ProfileCardList extends CardWithList {
        /**
         * Card header with an avatar and a title. initCardHeader fills avatarUrl and mTitle before
         * the header's views are set up.
         */
        public final class ProfileInfoHeader extends CardHeader {
            public String avatarUrl;

            public ProfileInfoHeader(Context context) {
                super(context, R.layout.forum_profile_cardwithlist_header_info);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view != null) {
                    SimpleDraweeView imageView = (SimpleDraweeView) view
                            .findViewById(R.id.card_header_ico);
                    if (imageView != null) {
                        try {
                            // A null or empty avatarUrl shows a bundled default avatar. It is the
                            // dark one only when PrimaryBgColor equals "DARK"; any other value
                            // gives the light one.
                            if (TextUtils.isEmpty(this.avatarUrl)) {
                                if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                                    imageView.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
                                            .setAutoPlayAnimations(false).setOldController(imageView.getController()).build());
                                } else {
                                    imageView.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
                                            .setAutoPlayAnimations(false).setOldController(imageView.getController()).build());
                                }
                            } else {
                                // Passing the view's current controller as the old controller lets
                                // Fresco reuse it instead of building a fresh one on each rebind.
                                imageView.setController(Fresco.newDraweeControllerBuilder()
                                        .setUri(Uri.parse(this.avatarUrl)).setAutoPlayAnimations(false)
                                        .setOldController(imageView.getController()).build());
                            }
                        } catch (Exception e) {
                            // An image failure is only logged, so the title below is still set.
                            ErrorLogger.log(e);
                        }
                    }

                    // Retrieve the header title TextView
                    TextView card_header_title = (TextView) view
                            .findViewById(R.id.card_header_title);
                    if (card_header_title != null) {

                        card_header_title.setText(this.mTitle);
                        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                            card_header_title.setTextColor(appContext.getResources().getColor(
                                    R.color.theme_dark_title));
                        } else {
                            card_header_title.setTextColor(appContext.getResources().getColor(
                                    R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * One row of the list. Its click handler shows the full value in a toast because
         * setupChildView may cut long values short.
         */
        public final class ProfileRowCard extends CardWithList.DefaultListObject {

            public String label;
            public String value;
            public int iconRes;

            public ProfileRowCard(Card parent) {
                super(parent);
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public final void onItemClick(CardWithList.ListObject card) {
                        ProfileRowCard c = (ProfileRowCard) card;
                        Toast.makeText(appContext, c.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        /**
         * Rebuilt on each initChildren call.
         */
        private List<CardWithList.ListObject> cards;
        /**
         * Must be assigned before init(), because initChildren iterates it directly.
         */
        List<ProfileRow> rows;

        public ProfileCardList(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            ProfileInfoHeader header = new ProfileInfoHeader(mContext);
            // profile is the fragment's field, set by onPostExecute just before this card is
            // built. The title falls back to the "info" string when there is no profile or its
            // display name is empty.
            if (profile != null && !TextUtils.isEmpty(profile.displayName)) {
                header.mTitle = profile.displayName;
            } else {
                header.mTitle = getString(R.string.info);
            }

            // A null avatarUrl makes the header pick the default avatar.
            if (profile != null && !TextUtils.isEmpty(profile.avatarUrl)) {
                header.avatarUrl = profile.avatarUrl;
            } else {
                header.avatarUrl = null;
            }
            return header;
        }

        @Override
        protected final void initCard() {
            setShadow(false);

        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            // Each ProfileRow becomes one list object in the same order, and all of them get the
            // same list icon.
            cards = new ArrayList<CardWithList.ListObject>();
            for (ProfileRow row : rows) {
                ProfileRowCard card = new ProfileRowCard(this);
                card.label = row.label;
                card.value = row.value;
                card.iconRes = R.drawable.ic_view_list_grey600_18dp;
                cards.add(card);
            }
            return cards;
        }

        @Override
        public final View setupChildView(CardWithList.ListObject _card, View view) {
            TextView mRowLabel = (TextView) view.findViewById(R.id.row_label);
            TextView mRowValue = (TextView) view.findViewById(R.id.row_value);
            ImageView mIconView = (ImageView) view.findViewById(R.id.icon);

            ProfileRowCard card = (ProfileRowCard) _card;
            mRowLabel.setText(card.label);
            // value must not be null because length() is called on it. A value over 20 characters
            // is cut: a 25-character value shows its first 19 characters plus "...", while a
            // 20-character value shows whole.
            if (card.value.length() > 20) {
                mRowValue.setText(card.value.substring(0, 19) + "...");
            } else {
                mRowValue.setText(card.value);
            }

            mIconView.setImageResource(card.iconRes);
            // The icon tint is a fixed, partly transparent color, the same for both themes.
            mIconView.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public final int getChildLayoutId() {
            // Uses the same "DARK" test as the header, so rows match the header theme.
            if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_profile_cardwithlist_item_dark;
            } else {
                return R.layout.forum_profile_cardwithlist_item_light;
            }
        }

    }

    /**
     * onPreExecute shows the progress bar, doInBackground calls loadProfile, and onPostExecute
     * binds the outcome or shows the empty view. loadTask keeps the current instance so refresh
     * can check its status.
     */
    private final class ProfileLoadTask extends BackgroundTask {
        @Override
        protected final Object doInBackground() {
            return loadProfile();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // result is null when loadProfile caught an exception or no signed-in user was found;
            // that case takes the failure branch with no toast.
            ServiceResult<UserProfile> _result = (ServiceResult<UserProfile>) result;
            // If the fragment is no longer attached, nothing is bound, because getString and
            // getActivity need an attached fragment.
            if (isAdded()) {
                if (_result != null && _result.success && _result.data != null) {
                    // success
                    profile = _result.data;

                    // load attributes
                    List<ProfileRow> existingRows = new ArrayList<ProfileRow>();
                    UserProfile up = profile;

                    // Each optional field adds a row only when it is non-null, in a fixed order:
                    // online, last activity, registration, post count, following, followers, then
                    // custom fields. For example, a profile with only postCount 42 and one filled
                    // custom field gives two rows, the post count row "42" first.
                    if (up.online != null) {
                        ProfileRow row = new ProfileRow();
                        row.label = getString(R.string.online);
                        row.value = (up.online) ? getString(R.string.yes) : getString(R.string.no);
                        existingRows.add(row);
                    }

                    if (up.lastActivity != null) {
                        ProfileRow row = new ProfileRow();
                        row.label = getString(R.string.last_activity);
                        // Dates are shown in the device's default time zone.
                        row.value = DateFormatter.formatDate(appContext, up.lastActivity, TimeZone.getDefault());
                        existingRows.add(row);
                    }

                    if (up.registerDate != null) {
                        ProfileRow row = new ProfileRow();
                        row.label = getString(R.string.register_on);
                        row.value = DateFormatter.formatDate(appContext, up.registerDate, TimeZone.getDefault());
                        existingRows.add(row);

                    }

                    if (up.postCount != null) {
                        ProfileRow row = new ProfileRow();
                        row.label = getString(R.string.post_count);
                        row.value = up.postCount.toString();
                        existingRows.add(row);
                    }

                    if (up.followingCount != null) {
                        ProfileRow row = new ProfileRow();
                        row.label = getString(R.string.following_count);
                        row.value = up.followingCount.toString();
                        existingRows.add(row);
                    }

                    if (up.followerCount != null) {
                        ProfileRow row = new ProfileRow();
                        row.label = getString(R.string.follower_count);
                        row.value = up.followerCount.toString();
                        existingRows.add(row);
                    }

                    if (up.customFields != null) {
                        for (ProfileRow row : up.customFields) {
                            // Custom fields with an empty label or value are skipped. The kept
                            // ones are copied into new ProfileRow objects instead of being reused.
                            if (!TextUtils.isEmpty(row.label) && !TextUtils.isEmpty(row.value)) {
                                ProfileRow newRow = new ProfileRow();
                                newRow.label = row.label;
                                newRow.value = row.value;
                                existingRows.add(newRow);
                            }
                        }
                    }

                    // bind model to view (populate controls)
                    if (existingRows.size() > 0) {
                        // A new card list is built on every successful load. rows is set before
                        // init() because init reaches initChildren, which reads it.
                        ProfileCardList cardList = new ProfileCardList(appContext);
                        cardList.rows = existingRows;
                        cardList.init();

                        // The first load attaches the card; later loads, such as a refresh,
                        // replace the card already shown.
                        if (statsCard.getCard() == null) {
                            statsCard.setCard(cardList);
                        } else {
                            statsCard.replaceCard(cardList);
                        }
                        statsCard.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        // A profile with no displayable fields shows the empty view instead of an
                        // empty card.
                        statsCard.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }

                } else {
                    // failed
                    statsCard.setVisibility(View.GONE);
                    // A failure also shows the empty view, and the server message is toasted only
                    // when it is non-empty.
                    emptyView.setVisibility(View.VISIBLE);

                    if (_result != null && _result.message != null && _result.message.length() > 0) {
                        Toast.makeText(getActivity(), _result.message, Toast.LENGTH_LONG).show();
                    }
                }

                // hide progress
                try {
                    // The progress bar fades out, and ProgressHideListener sets it to GONE when
                    // the animation ends, so it stays visible while fading.
                    if (getView() != null) {
                        ProgressBar progressBar = (ProgressBar) getView().findViewById(
                                R.id.progress);
                        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.fade_out_fast);
                        fadeOutAnimation.setAnimationListener(new ProgressHideListener(progressBar));
                        progressBar.startAnimation(fadeOutAnimation);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

            }
        }

        @Override
        protected final void onCancelled() {
        }

        private ServiceResult<UserProfile> loadProfile() {
            ServiceResult<UserProfile> result = null;
            try {

                // Loads the forum configuration first if it is not loaded yet.
                if (profileModule.config == null) {
                    appContext.forumManager.loadConfig(moduleId);
                }

                // A name or id from the arguments means a specific user; both are passed as given,
                // and either one may be null.
                if (userName != null || userId != null) {
                    result = appContext.forumManager.getUserProfile(moduleId, userName, userId);
                } else {
                    // When there is no user yet, the stored name and password log in, unless a
                    // session is already open, and the user is loaded.
                    if (profileModule.user == null) {
                        // Logs in with the stored name and password only when no session is open,
                        // then loads the user for this module.
                        if (!appContext.forumManager.isLoggedIn()) {
                            String accountName = appContext.preferences.getForumUserName(profileModule);
                            String accountPassword = appContext.preferences.getForumPassword(profileModule);
                            appContext.forumManager.login(accountName, accountPassword);
                        }
                        appContext.forumManager.loadUser(moduleId);
                    }

                    // load user profile
                    if (profileModule.isSignedIn()) {
                        result = appContext.forumManager.getUserProfile(moduleId, profileModule.user.userName,
                                profileModule.user.userId);
                    }
                }
            } catch (Exception e) {
                // Any exception is logged and the method returns null.
                ErrorLogger.log(e);
            }

            return result;
        }

        @Override
        protected final void onPreExecute() {
            // show progress
            try {
                // If getView() is null, the call throws; the exception is caught and logged, and
                // no progress bar is shown.
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Hides the given progress bar once its fade-out animation ends; the start and repeat
     * callbacks do nothing.
     */
    final class ProgressHideListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Set in onCreate; every later callback reads config, managers and preferences from it.
     */
    protected ApplicationContext appContext;

    private ProfileLoadTask loadTask;
    private CardViewNative statsCard;
    private TextView emptyView;

    protected long moduleId;
    private String userName;
    private String userId;
    /**
     * Set only on a successful load. initCardHeader reads it, so it must be assigned before the
     * card is built.
     */
    private UserProfile profile;
    /**
     * Looked up in onActivityCreated. loadProfile reads its config, its user and whether it is
     * signed in.
     */
    private Forum profileModule;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Chooses the layout by theme and inflates it without a parent.
        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_profile_dark, null);
        }
        return inflater.inflate(R.layout.forum_profile_light, null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Bundle.getLong returns 0 when the key is absent. When name and id are absent they stay
        // null, and loadProfile then shows the signed-in user.
        moduleId = args.getLong("ARG_MODULE_ID");
        if (args.containsKey("ARG_USER_NAME")) {
            userName = args.getString("ARG_USER_NAME");
        }

        if (args.containsKey("ARG_USER_ID")) {
            userId = args.getString("ARG_USER_ID");
        }

        profileModule = appContext.forumManager.getForum(moduleId);

        // Both views are looked up in the activity and hidden until the first load finishes.
        statsCard = (CardViewNative) getActivity().findViewById(R.id.card_profile_stats);
        statsCard.setVisibility(View.GONE);
        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        loadTask = new ProfileLoadTask();
        // Starts the first load. Later loads come from the refresh item or from onActivityResult.
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.forum_profile_option_menu, menu);

        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);

            // The refresh icon uses the contrast color of the action bar background. If the color
            // fails to parse, the error is logged and the menu's own icon stays.
            if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
                refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A new load starts only when no task exists or the last one has finished, so taps
                // during a load are ignored.
                if (loadTask == null || loadTask.status == BackgroundTask.TaskStatus.FINISHED) {
                    loadTask = new ProfileLoadTask();
                    loadTask.execute();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 111 reloads whatever the resultCode is, without the finished check used by
        // refresh.
        if (requestCode == 111) {
            loadTask = new ProfileLoadTask();
            loadTask.execute();
        }
    }

    @Override
    public final boolean onClose() {
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // start the search in a new activity
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        // The search activity gets this module id with the query. Returning true marks the submit
        // as handled.
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        getActivity().startActivity(intent);
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        return false;
    }
}
