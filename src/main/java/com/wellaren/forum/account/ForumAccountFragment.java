/*
 * Shows a forum module's account screen as two cards, one with account actions and one with forum
 * options, plus an action-bar search box. The module id comes from the fragment arguments and
 * selects the shared Forum object. LoadCardsTask loads config, login and user in the background,
 * then rebuilds both cards from the Forum state on the main thread. It runs on start, on the
 * refresh item and on one activity result. Sign-out clears the user and stored credentials, then
 * AccountLoadTask reloads the forum and drops the session.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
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

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.Forum;
import com.wellaren.forum.AppFragment;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import echomutovsko.online.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the SearchView's query and close listener, so submitted searches come back
 * to this fragment.
 */
public final class ForumAccountFragment extends AppFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener { 

	/**
	 * Assigned in onCreate, before onCreateView reads the theme config from it; the cards and
	 * tasks use it too.
	 */
	protected ApplicationContext appContext;
	/**
	 * Read from the arguments in onActivityCreated and passed as ARG_MODULE_ID to every activity
	 * this screen launches.
	 */
	protected long moduleId;

	/**
	 * Holds the latest card load; the refresh item checks its status so two loads do not overlap.
	 */
	private LoadCardsTask loadTask;
	/**
	 * Shared Forum state: the cards read it each time they are built, and sign-out sets its user
	 * to null.
	 */
	private Forum forum;
	/**
	 * Both card views stay hidden until the first load finishes.
	 */
	private CardViewNative accountCard;
	private CardViewNative forumCard;

	private SearchView searchView;
	/**
	 * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it after a search.
	 */
	protected MenuItem searchItem = null;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu would not be called for this fragment.
		setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
	    // Only the exact value "DARK" picks the dark layout; any other value, including other
	    // casing, gets the light one.
	    if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
	    	return inflater.inflate(R.layout.forum_account_dark, null);
	    else
	    	return inflater.inflate(R.layout.forum_account_light, null);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// bind control
		final Bundle extras = this.getArguments();
		// Arguments must be set, or this throws; Bundle.getLong returns 0 when the key is absent.
		moduleId = extras.getLong("ARG_MODULE_ID");
		forum = appContext.forumManager.getForum(moduleId); 
		// Looked up through the activity's view hierarchy rather than through this fragment's own
		// view.
		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		accountCard.setVisibility(View.GONE);
		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);
		// load cards data
		loadTask = new LoadCardsTask();
		// The cards are filled in by onPostExecute once this finishes.
		loadTask.execute();
	}  

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		try {
			// When the search branch below is skipped, the refresh item keeps the icon from the
			// menu resource.
			MenuItem refresh = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);
			// Search is shown only when guests may search or the user is signed in, and only
			// inside MainActivity. A null forum or a malformed color throws here and is caught
			// and logged below, leaving the menu as inflated.
			if (forum.isGuestSearchEnabled() || forum.isSignedIn()) {
				if (getActivity() instanceof MainActivity) {
					searchItem.setVisible(true);
					searchView = (SearchView) searchItem.getActionView();
					try {
						searchView.setIconifiedByDefault(true);
						searchView.setQueryHint(getString(R.string.search_hint));
						SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
						// Searchable info is attached only when the system search service is
						// available.
						if (null != searchManager) {
							SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
							searchView.setSearchableInfo(searchableInfo);
						}
						// Errors while setting up the SearchView are logged in the catch below,
						// and the icon colors are still applied afterwards.
						searchView.setOnQueryTextListener(this);
						searchView.setOnCloseListener(this);
					} catch (Exception e) {
						ErrorLogger.log(e);
					}
					// White icons are used when ColorUtils picks white as the contrast color for
					// the action bar background; any other result gives black icons.
					if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
						refresh.setIcon(R.drawable.ic_refresh_white_24dp);
						searchItem.setIcon(R.drawable.ic_search_white_24dp);
					} else {
						refresh.setIcon(R.drawable.ic_refresh_black_24dp);
						searchItem.setIcon(R.drawable.ic_search_black_24dp);		
					}
				} else {
					searchItem.setVisible(false);
				}
			} else {
				searchItem.setVisible(false);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// refresh
			if (loadTask == null || loadTask.status == BackgroundTask.TaskStatus.FINISHED) {
				loadTask = new LoadCardsTask();
				loadTask.execute();
			}
			break;
		default:
			break;
		}
		// Refresh also falls through to super, so the return value comes from the base class.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is checked, so any result code for request 111 reloads the cards.
		if (requestCode == 111) {
			loadTask = new LoadCardsTask();
			loadTask.execute();
		}
	}

	@Override
	public final boolean onClose() {
		// Returning false leaves SearchView's default close behaviour in place: the text is
		// cleared and the view is iconified.
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		// Returning true below marks the query as handled, so SearchView does not fire its own
		// search intent. The collapse closes the search box once the search activity has been
		// started.
		Intent i = new Intent(appContext, ForumSearchActivity.class);
		i.putExtra("ARG_MODULE_ID", moduleId);
		i.putExtra("ARG_SEARCH_QUERY", query);
		getActivity().startActivity(i);
		searchItem.collapseActionView();
		return true;
	}

	@Override
	public final boolean onQueryTextChange(String newText) {
		// Returning false leaves SearchView's default handling of typed text in place.
		return false;
	}

	/**
	 * Does network-bound loading off the main thread, then rebuilds and shows both cards. The
	 * progress bar shows while it runs.
	 */
	private final class LoadCardsTask extends BackgroundTask {

		@Override
		protected final void onPreExecute() {
			try {
				// getView() can be null once the fragment's view is gone; the resulting exception
				// is logged, not thrown.
				ProgressBar progress = (ProgressBar)getView().findViewById(R.id.progress);
				progress.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final Object doInBackground() {
			// onPostExecute rebuilds the cards from the Forum state whatever this Boolean says.
			return loadAccount();
		}

		@Override
		protected final void onPostExecute(Object result) {
			// Stops here if the fragment was detached during the load, because the steps below
			// need its activity and resources.
			if (!ForumAccountFragment.this.isAdded()) {
				return;
			}
			
			// Built fresh on each load so initChildren reflects the current signed-in state.
			AccountCard acard = new AccountCard(appContext);
			acard.init();
			// The first load attaches the card with setCard; later loads, after a refresh or an
			// activity result, pass the new card to replaceCard instead.
			if (accountCard.getCard() == null) {
				accountCard.setCard(acard);
			} else {
				accountCard.replaceCard(acard);
			}
			accountCard.setVisibility(View.VISIBLE);
			ForumOptionsCard ficard = new ForumOptionsCard(appContext);
			ficard.init();
			if (forumCard.getCard() == null) {
				forumCard.setCard(ficard);
			} else {
				forumCard.replaceCard(ficard);
			}
			forumCard.setVisibility(View.VISIBLE);
			// The search item's visibility depends on the state just loaded.
			getActivity().supportInvalidateOptionsMenu();

			try {
				if (getView() != null) {
					ProgressBar progress = (ProgressBar)getView().findViewById(R.id.progress);
					// The progress bar is hidden only when the fade ends, through FadeOutListener,
					// so it fades out instead of vanishing.
					Animation mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					mAnimation.setAnimationListener(new FadeOutListener(progress));
					progress.startAnimation(mAnimation);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

		}

		@Override
		protected final void onCancelled() {
		}
		
	    /**
	     * Runs config, then login, then user, in that order, because loading the user comes after
	     * the manager is logged in. Each step is skipped when its data is already present. Any
	     * exception makes the result false, but steps that already finished keep their effect.
	     */
	    private Boolean loadAccount() {
	        Boolean isLoaded = false;
	        try {
	            String account_name;
	            String account_pass;
	            //Load forum config
	            if (forum.config == null) {
	                appContext.forumManager.loadConfig(moduleId);
	            }
	            //Get User
	            if (forum.user == null) {
	                // After sign-out the stored name and password have been set to null, and those
	                // values are passed to login as they are.
	                if (!appContext.forumManager.isLoggedIn()) {
	                	account_name = appContext.preferences.getForumUserName(forum);
	                	account_pass = appContext.preferences.getForumPassword(forum);
	                    appContext.forumManager.login(account_name, account_pass);
	                }
	                appContext.forumManager.loadUser(moduleId);
	            }
	            isLoaded = true;
	        } catch (Exception ex) {
	            ErrorLogger.log(ex);
	            isLoaded = false;
	        }
	        return isLoaded;
	    }		

	}
	
	/**
	 * Run after sign-out: reloads the forum and then clears the manager's session and cookies.
	 */
	private final class AccountLoadTask extends BackgroundTask {
		private boolean loaded;

		@Override
		protected final void onPreExecute() {

		}

		@Override
		protected final Object doInBackground() {
			// The reload result is kept in loaded; the session is cleared only after the reload
			// returns.
			loaded = appContext.forumManager.reloadForum(moduleId);
			appContext.forumManager.session = null;
			appContext.forumManager.sessionCookies = null;
			return null;
		}

		@Override
		protected final void onPostExecute(Object result) {
			try {
				// Checks that the fragment is still attached; no UI is updated after sign-out
				// here.
				if (!ForumAccountFragment.this.isAdded()) {
					return;
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return;
			}
		}

		@Override
		protected final void onCancelled() {
		}

	}

	/**
	 * Hides the given progress bar once the fade-out animation ends.
	 */
	final class FadeOutListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public final void onAnimationRepeat(Animation animation) { }

		@Override
		public final void onAnimationStart(Animation animation) { }

	}
	
		
	/**
	 * List card with account actions; its header and rows are chosen from the Forum state at the
	 * moment it is built.
	 */
	public final class AccountCard extends CardWithList {
		private List<CardWithList.ListObject> items;

		public AccountCard(Context context) {
			super(context);
		}
		
	    @Override
	    protected final CardHeader initCardHeader() {
	        AccountHeader mainHeader = new AccountHeader(mContext);
	        //If user is signed in, show the user name and avatar
	        if (forum.isSignedIn() && !TextUtils.isEmpty(forum.user.userName)) {
	        	mainHeader.mTitle = forum.user.userName;
	        	mainHeader.avatarUrl = forum.user.avatarUrl;
	        } else {
	        	mainHeader.mTitle = getString(R.string.account);
	        }
	        return mainHeader;
	        
	    }

		@Override
		protected final void initCard() {
			// Both cards are drawn without a shadow.
			setShadow(false);
		}

		@Override
		protected final List<CardWithList.ListObject> initChildren() {
			// Rows appear in a fixed order: sign in, sign up, messages, conversations, profile,
			// sign out. For example, a signed-in user on a forum with messages enabled and
			// conversations disabled sees Messages, Profile, Sign out.
			items = new ArrayList<CardWithList.ListObject>();
	        //If user is not signed in, offer to sign in
	        if (!forum.isSignedIn()) {
	    		AccountItem signin = new AccountItem(this);
	    		signin.label = getString(R.string.sign_in);
	    		signin.action = "SIGNIN";
	    		signin.iconRes = R.drawable.ic_person_grey600_18dp;
	    		items.add(signin);
	    	}
	        //If user is not signed in, and if forum allows registration, offer to register 
	        if (!forum.isSignedIn()) {
	        	// Registration is offered only when the config is loaded and allowRegistration is
	        	// exactly "1"; a null config or any other value hides the row.
	        	if (forum.config != null && forum.config.allowRegistration != null && forum.config.allowRegistration.equals("1")) {
	        		AccountItem signup = new AccountItem(this);
	        		signup.label = getString(R.string.sign_up);
	        		signup.action = "SIGNUP";
	        		signup.iconRes = R.drawable.ic_person_grey600_18dp;
	        		items.add(signup);
	        	}
	    	}
	        //If user is signed in, and if forum allows message, show message
	        if (forum.isSignedIn() && forum.isMessageEnabled()) {
	        	AccountItem message = new AccountItem(this);
	        	message.label = getString(R.string.messages);
	        	message.action = "MESSAGE";
	        	message.iconRes = R.drawable.ic_message_grey600_18dp;
	    		items.add(message);
	    	}
	        //If user is signed in, and if forum allows conversation, show conversation
	        if (forum.isSignedIn() && forum.isConversationEnabled()) {
	        	AccountItem conversation = new AccountItem(this);
	        	conversation.label = getString(R.string.conversations);
	        	conversation.action = "CONVERSATION";
	        	conversation.iconRes = R.drawable.ic_message_grey600_18dp;
	    		items.add(conversation);
	    	}
	        //If user is signed in, show profile
	        if (forum.isSignedIn()) {
	    		AccountItem profile = new AccountItem(this);
	    		profile.label = getString(R.string.profile);
	    		profile.action = "PROFILE";
	    		profile.iconRes = R.drawable.ic_account_circle_grey600_48dp;
	    		items.add(profile);
	    	}
	        //If user is signed in, offer to sign out
	        if (forum.isSignedIn()) {
	    		AccountItem signout = new AccountItem(this);
	    		signout.label = getString(R.string.sign_out);
	    		signout.action = "SIGNOUT";
	    		signout.iconRes = R.drawable.ic_person_grey600_18dp;
	    		items.add(signout);
	    	}
			return items;   
		}

		@Override
		public final View setupChildView(CardWithList.ListObject card, View view) {
			// Binds one row: label, value and icon, with the icon tinted a fixed blue at alpha 200
			// of 255.
			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView imageIcon = (ImageView) view.findViewById(R.id.icon);
			AccountItem o = (AccountItem) card;
			label.setText(o.label);
			value.setText(o.value);
			imageIcon.setImageResource(o.iconRes);
			imageIcon.setColorFilter(Color.argb(200, 60, 178, 239));
					
	        return view;
		}
		
		@Override
		public final int getChildLayoutId() {
		    // The row layout follows the same "DARK" theme check as the fragment layout.
		    if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
		    	return R.layout.forum_account_cardwithlist_item_dark;
		    else
		    	return R.layout.forum_account_cardwithlist_item_light;
		}
		
		/**
		 * One row; a click is dispatched on its action string.
		 */
		public final class AccountItem extends CardWithList.DefaultListObject {	
			public String label;
			public String value;
			public int iconRes;
			public String action;

			public AccountItem(Card parentCard) {
				super(parentCard);
				// action must be set before a click, since it is compared with equals; every item
				// built in initChildren sets it.
				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public final void onItemClick(CardWithList.ListObject card) {
						AccountItem o = (AccountItem) card;
						if (o.action.equals("MESSAGE")) {
							Intent i = new Intent(appContext, ForumMessageActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(i);
						} else if (o.action.equals("CONVERSATION")) {
							Intent i = new Intent(appContext, ForumConversationActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(i);
						} else if (o.action.equals("SETTINGS")) {
							Intent i = new Intent(appContext, ForumSettingsActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(i);
						} else if(o.action.equals("PEOPLE")) {
							Intent i = new Intent(appContext, ForumPeopleActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(i);
						} else if (o.action.equals("PROFILE")) {
							// Opens the profile only if the user is still signed in at click time,
							// passing that user's name and id.
							if (forum.isSignedIn()) {
								Intent i = new Intent(appContext, ForumProfileActivity.class);
								i.putExtra("ARG_MODULE_ID", moduleId);
								i.putExtra("ARG_USER_NAME", forum.user.userName);
								i.putExtra("ARG_USER_ID", forum.user.userId);
								getActivity().startActivity(i);
							}
						} else if(o.action.equals("SIGNIN")) {
							Intent i = new Intent(appContext, ForumSignInActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							// Started through the activity, so the result is delivered to the
							// activity's onActivityResult.
							getActivity().startActivityForResult(i, 3);
						} else if(o.action.equals("SIGNUP")) {
							Intent i = new Intent(appContext, ForumSignUpActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(i, 7);
						} else if (o.action.equals("SIGNOUT")) {
							// Sign-out asks for confirmation first; No only closes the dialog.
							new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)						
								.setMessage(getString(R.string.sign_out_prompt))
								.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {				
									@Override
		                            public final void onClick(DialogInterface dialog, int whichButton) {		                        		 
										// Clears the in-memory user and the stored credentials, so
										// a later loadAccount does not log in again with them. The
										// cards are not rebuilt here.
										forum.user = null;
		                        		 appContext.preferences.setForumUserName(forum, null);
		                         	   	 appContext.preferences.setForumPassword(forum, null);
		                         	   	 AccountLoadTask task = new AccountLoadTask();
		                         	   	 task.execute();
		                         	   // Only a MainActivity host is told about the sign-out.
		                         	   if (getActivity() instanceof MainActivity)
		                         	   	((MainActivity)getActivity()).onSignedOut();
		                            }
								})
								.setNegativeButton(getString(R.string.no), null)
								.show();

						}
					}
				});
			}
		}
		
	    /**
	     * Card header showing an avatar next to the title; avatarUrl is set in initCardHeader.
	     */
	    public final class AccountHeader extends CardHeader {
	        public String avatarUrl;
	        
	        public AccountHeader(Context context) {
	            super(context, R.layout.forum_account_cardwithlist_header_main);
	        }

	        @Override
	        public final void setupInnerViewElements(View view) {
	            if (view != null) {
	                SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
	                if (image != null) {
	                	try {
		        			// An empty avatar URL shows the bundled default avatar for the current
		        			// theme; otherwise the URL is loaded. setOldController reuses the
		        			// view's previous controller, and animated images do not auto-play.
		        			if (TextUtils.isEmpty(avatarUrl)) {
		        			    if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
		        			    	image.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setAutoPlayAnimations(false).setOldController(image.getController()).build());
		        			    else
		        			    	image.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setAutoPlayAnimations(false).setOldController(image.getController()).build());
		        			} else {
		        		        final ImageRequest requestOption1 = ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build();
		        		        image.setController(Fresco.newDraweeControllerBuilder().setImageRequest(requestOption1).setAutoPlayAnimations(false).setOldController(image.getController()).build());
		        			}
	                	} catch (Exception ex) {
	                		// Failures while building the image request, such as URI parsing
	                		// errors, are logged and the title is still set below.
	                		ErrorLogger.log(ex);
	                	}
	                } 
	                TextView title = (TextView) view.findViewById(R.id.card_header_title);
	                if (title != null) {
	                	title.setText(mTitle);
	        		    // Title color follows the "DARK" theme check.
	        		    if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
	        		    	title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
	        		    else
	        		    	title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
	                }
	            }
	        }
	    }
	}
	
	/**
	 * List card with forum-wide options; like AccountCard, it is rebuilt on each load.
	 */
	public final class ForumOptionsCard extends CardWithList {
		private List<CardWithList.ListObject> options;

		public ForumOptionsCard(Context context) {
			super(context);
		}
		
	    @Override
	    protected final CardHeader initCardHeader() {
	        OptionsHeader mainHeader = new OptionsHeader(mContext);
	        mainHeader.mTitle = getString(R.string.forum);
	        return mainHeader;
	        
	    }

		@Override
		protected final void initCard() {
			setShadow(false);
		}

		@Override
		protected final List<CardWithList.ListObject> initChildren() {
			options = new ArrayList<CardWithList.ListObject>();
	        //Show people if the forum allows it for guests or the user is signed in
	    	if (forum.config != null && !forum.isRestricted()
	    			&& (forum.config.allowGuestPeople != null && forum.config.allowGuestPeople.equals("1") || forum.isSignedIn())) {
	    		OptionsItem people = new OptionsItem(this);
	    		people.label = getString(R.string.people);
	    		people.action = "PEOPLE";
	    		people.iconRes = R.drawable.ic_group_grey600_48dp;
	    		options.add(people);
	    	}
	    	// Statistics is always listed, whatever the sign-in state or config.
	    	OptionsItem statistics = new OptionsItem(this);
	    	statistics.label = getString(R.string.statistics);
	    	statistics.action = "STATISTICS";
	    	statistics.iconRes = R.drawable.ic_view_list_grey600_18dp;
	    	options.add(statistics);
			return options;   
		}

		@Override
		public final View setupChildView(CardWithList.ListObject card, View view) {
			// Binds rows the same way as AccountCard, with the same icon tint.
			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView imageIcon = (ImageView) view.findViewById(R.id.icon);
			OptionsItem o = (OptionsItem) card;
			label.setText(o.label);
			value.setText(o.value);
			imageIcon.setImageResource(o.iconRes);
			imageIcon.setColorFilter(Color.argb(200, 60, 178, 239));
					
	        return view;
		}
		
		@Override
		public final int getChildLayoutId() {
		    if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
		    	return R.layout.forum_account_cardwithlist_item_dark;
		    else
		    	return R.layout.forum_account_cardwithlist_item_light;
		}
		
		/**
		 * One option row; a click is dispatched on its action string.
		 */
		public final class OptionsItem extends CardWithList.DefaultListObject {	
			public String label;
			public String value;
			public int iconRes;
			public String action;

			public OptionsItem(Card parentCard) {
				super(parentCard);
				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public final void onItemClick(CardWithList.ListObject card) {
						OptionsItem o = (OptionsItem) card;
						// Actions other than STATISTICS and PEOPLE do nothing on click.
						if (o.action.equals("STATISTICS")) {
							Intent i = new Intent(appContext, ForumStatisticsActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(i);
						} else if(o.action.equals("PEOPLE")) {
							Intent i = new Intent(appContext, ForumPeopleActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(i);
						} 
					}
				});
			}
		}
		
	    /**
	     * Header for the options card; the card does not set iconUrl, so the icon view is hidden.
	     */
	    public final class OptionsHeader extends CardHeader {
	        public String iconUrl;

	        public OptionsHeader(Context context) {
	            super(context, R.layout.forum_account_cardwithlist_header_main);
	        }

	        @Override
	        public final void setupInnerViewElements(View view) {
	            if (view != null) {
	                SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
	                if (image != null) {
	        			if (TextUtils.isEmpty(iconUrl)) {
	        				// An empty icon URL hides the icon view entirely instead of showing a
	        				// placeholder.
	        				image.setVisibility(View.GONE); 
	        			} else {
	        				try{
	        			        final ImageRequest requestOption1 = ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build();
	        			        image.setController(Fresco.newDraweeControllerBuilder().setImageRequest(requestOption1).setAutoPlayAnimations(false).setOldController(image.getController()).build());
	        				} catch (Exception ex) {
	        					ErrorLogger.log(ex);
	        				}
	        			}
	                }
	                TextView title = (TextView) view.findViewById(R.id.card_header_title);
	                if (title != null) {
	                	title.setText(mTitle);
	        		    // Title color follows the same "DARK" theme check as the account header.
	        		    if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
	        		    	title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
	        		    else
	        		    	title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
	                }
	            }
	        }
	    }
	}	

}
