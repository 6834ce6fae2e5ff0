/*
 * Shows one forum's statistics as a list card, with a progress bar and an empty-state text.
 * onActivityCreated reads the module id, looks up the forum, hides both result views and starts a
 * LoadStatisticsTask. Off the main thread, that task loads the forum details if they are missing
 * and then fetches the statistics. It then turns each non-null count into a row of a
 * StatisticsCard, or shows the empty view and any server message. The refresh menu item and an
 * activity result start the load again. Layouts and colours depend on whether the configured
 * primary background is "DARK".
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.ProfileRow;
import com.wellaren.data.forum.Forum;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.remote.forum.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.task.BackgroundTask.TaskStatus;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import echomutovsko.online.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	
	/**
	 * Application context cast in onCreate; the nested task and card classes also read the config
	 * and forumManager through it.
	 */
	protected ApplicationContext context;
	/**
	 * Read from the "ARG_MODULE_ID" argument; Bundle.getLong yields 0 when the key is absent.
	 */
	protected long moduleId;
	private Forum forum;
	private CardViewNative statisticsCard;
	private TextView emptyView;
	/**
	 * The most recently started load; the refresh handler checks its status so that two loads do
	 * not overlap.
	 */
	private LoadStatisticsTask loadTask;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu is never invoked and the refresh item does not
		// appear.
		setHasOptionsMenu(true);
		context = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the exact string "DARK" selects the dark layout; any other value gets the light
		// one.
		if (context.configManager.config.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_statistics_light, null);
		}
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		forum = context.forumManager.getForum(moduleId);
				
		// Views are found through the activity, so these ids must be unique in the activity's
		// whole hierarchy.
		statisticsCard = (CardViewNative)getActivity().findViewById(R.id.card_statistics_stats);
		// Both result views start hidden so that neither shows before the first load decides which
		// one applies.
		statisticsCard.setVisibility(View.GONE);
		
		emptyView = (TextView)getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);
		
		loadTask = new LoadStatisticsTask();
		loadTask.execute();
	}
	
	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		
		try {
			MenuItem refreshMenu = menu.findItem(R.id.menu_refresh);
			// Color.parseColor throws on a malformed string; the catch logs it, and the icon then
			// stays as the menu resource defines it.
			int actionBarBgColor = Color.parseColor(context.configManager.config.ActionBarBgColor);
			int textColor = ColorUtils.getContrastColor(actionBarBgColor);
			// The icon takes whichever of white or black contrasts with the action bar colour.
			if (textColor == Color.WHITE) {
				refreshMenu.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				refreshMenu.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				// Reload the statistics unless a load is still running
				if (loadTask == null || loadTask.status == TaskStatus.FINISHED) {
					loadTask = new LoadStatisticsTask();
					loadTask.execute();				
				}
				break;
		}

		// The super result is returned even after refresh is handled, so the click is not reported
		// as consumed here.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 111 reloads unconditionally, without the running-task check
		// that the refresh menu uses.
		if (requestCode == 111) {
			loadTask = new LoadStatisticsTask();
			loadTask.execute();
		}
	}
	
	/**
	 * The fade-out alone does not hide the bar, so this listener sets it GONE only once the
	 * animation ends.
	 */
	final class HideProgressListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public  final void onAnimationStart(Animation animation) {
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			this.progressBar.setVisibility(View.GONE);
		}
	}
	
	private final class LoadStatisticsTask extends BackgroundTask {
		@Override
		protected final void onPreExecute() {
			try {	
				// getView is null when the fragment has no view; the resulting exception is caught
				// and logged rather than crashing the load.
				View view = getView();
				final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
		
		@Override
		protected final void onCancelled() {
		}
		
		@Override
		protected final Object doInBackground() {
			return loadStatistics();
		}
		
		@Override
		protected final void onPostExecute(Object result) {
			// Null when loadStatistics caught an exception; that case falls into the failure
			// branch below.
			ServiceResult<ForumStatistics> forumResult = (ServiceResult<ForumStatistics>) result;	
			
			ForumStatistics forumStatistics;
			
			// The task can finish after the fragment is detached, and getString or getActivity
			// would then fail, so nothing is updated in that case.
			if (isAdded()) {
				if (forumResult != null && forumResult.success && forumResult.data != null) {
				
					forumStatistics = forumResult.data;
				
					// A default DecimalFormat groups digits by locale, e.g. 1234567 becomes
					// "1,234,567" in an English locale.
					DecimalFormat formatter = new DecimalFormat();
					List<ProfileRow> profileRows = new ArrayList<ProfileRow>();
					
					// Each count gets a row only when present, so rows keep this fixed order:
					// threads, posts, members, active members, online, guests.
					if (forumStatistics.totalThreads != null) {
						ProfileRow profileRow = new ProfileRow();
						profileRow.label = getString(R.string.total_threads); 
						profileRow.value = formatter.format(forumStatistics.totalThreads);
						profileRows.add(profileRow);
					}
					
					if (forumStatistics.totalPosts != null) { 
						ProfileRow profileRow = new ProfileRow();
						profileRow.label = getString(R.string.total_posts); 
						profileRow.value = formatter.format(forumStatistics.totalPosts);
						profileRows.add(profileRow);
					}
					
					if (forumStatistics.totalMembers != null) {
						ProfileRow profileRow = new ProfileRow();
						profileRow.label = getString(R.string.total_members); 
						profileRow.value = formatter.format(forumStatistics.totalMembers);
						profileRows.add(profileRow);
					}
					
					if (forumStatistics.activeMembers != null) {
						ProfileRow profileRow = new ProfileRow();
						profileRow.label = getString(R.string.active_members); 
						profileRow.value = formatter.format(forumStatistics.activeMembers);
						profileRows.add(profileRow);
					}
					
					if (forumStatistics.totalOnline != null) {
						ProfileRow profileRow = new ProfileRow();
						profileRow.label = getString(R.string.total_online); 
						profileRow.value = formatter.format(forumStatistics.totalOnline);
						profileRows.add(profileRow);
					}
					
					if (forumStatistics.guestOnline != null) {
						ProfileRow profileRow = new ProfileRow();
						profileRow.label = getString(R.string.guest_online); 
						profileRow.value = formatter.format(forumStatistics.guestOnline);
						profileRows.add(profileRow);
					}
					
					// If every count is null, the request succeeded yet the empty view is shown,
					// exactly as for a failure but without a toast.
					if (profileRows.size() > 0) {
						StatisticsCard card = new StatisticsCard(context);
						card.items = profileRows;
						card.init();
						
						// The first load sets the card; later refreshes replace the existing one.
						if (statisticsCard.getCard() == null) {
							statisticsCard.setCard(card);
						} else {
							statisticsCard.replaceCard(card);
						}
						
						statisticsCard.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					} else {
						statisticsCard.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				} else {
					statisticsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					
					// A toast is shown only for a non-empty message; a null result or an empty
					// message fails silently apart from the empty view.
					if (forumResult != null && forumResult.message != null && forumResult.message.length() > 0) {
						Toast.makeText(getActivity(), forumResult.message, Toast.LENGTH_LONG).show();
					}
				}
							
				try {
					View view = getView();
					if (view != null) {
						final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
						Animation fadeout = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						// The listener hides the bar when the fast fade finishes.
						fadeout.setAnimationListener(new HideProgressListener(progressBar));
						progressBar.startAnimation(fadeout);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		}
		
		/**
		 * Both calls are made synchronously in the background; any exception is logged, and the
		 * method returns null.
		 */
		private ServiceResult<ForumStatistics> loadStatistics() {
			ServiceResult<ForumStatistics> result = null;
			try {
				// Load the forum details first if they are missing
				if (forum.details == null) {
					// Runs only when the cached forum has no details; the statistics request
					// follows in either case.
					context.forumManager.loadForumDetails(moduleId);
				}
				result = context.forumManager.getStatistics(moduleId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return result;
		}
	}
	
	/**
	 * items must be assigned before init(), because initChildren iterates it and a null list would
	 * throw.
	 */
	public final class StatisticsCard extends CardWithList {
		List<ProfileRow> items;

		/**
		 * Rebuilt from items on every initChildren call.
		 */
		private List<CardWithList.ListObject> rows;
		
		public final class HeaderCard extends CardHeader {
			public String imageUrl;
			
			public HeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public final void setupInnerViewElements(View parent) {
				if (parent != null) {
					SimpleDraweeView imageView = (SimpleDraweeView) parent.findViewById(R.id.card_header_ico);
					if (imageView != null) {
						// A null or empty imageUrl hides the icon, so the header shows only the
						// title.
						if (TextUtils.isEmpty(imageUrl)) {
							imageView.setVisibility(View.GONE);
						} else {
							try {
								imageView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build())
										.setAutoPlayAnimations(false)
										.setOldController(imageView.getController())
										.build());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}
					}
					
					TextView titleView = (TextView) parent.findViewById(R.id.card_header_title);
					if (titleView != null) {
						titleView.setText(mTitle);
						// The title colour follows the same "DARK" check as the layouts, so it
						// matches the inflated theme.
						if (context.configManager.config.PrimaryBgColor.equals("DARK")) {
							titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
						} else {
							titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}
		
		public final class RowItem extends CardWithList.DefaultListObject {			
			public String label;
			public String value;
			public int iconRes;
			
			public RowItem(Card parentCard) {
				super(parentCard);
				
				// A click shows the full value in a long toast, since setupChildView may shorten
				// it.
				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public final void onItemClick(CardWithList.ListObject itemCard) {
						RowItem rowitem = (RowItem)itemCard;
						Toast.makeText(context,  rowitem.value, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
		
		public StatisticsCard(Context context) {
			super(context);
		}
		
		@Override
		protected final CardHeader initCardHeader() {
			HeaderCard headerCard = new HeaderCard(mContext);
			// getString resolves through the enclosing fragment, so the card must be built while
			// the fragment is attached.
			headerCard.mTitle = getString(R.string.statistics);
			return headerCard;
		}

		@Override
		protected final void initCard() {
			// The card is drawn without a shadow.
			setShadow(false);
		}

		@Override
		protected final List<CardWithList.ListObject> initChildren() {
			rows = new ArrayList<CardWithList.ListObject>();

			for (ProfileRow item : items) {
				// Every row gets the same list icon; only the label and value come from the
				// ProfileRow.
				RowItem rowitem = new RowItem(this);
				rowitem.label = item.label;
				rowitem.value = item.value;
				rowitem.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rows.add(rowitem);
			}
			return rows;
		}

		@Override
		public final View setupChildView(CardWithList.ListObject cardChild, View convertView) {
			TextView labelView = (TextView) convertView.findViewById(R.id.row_label);
			TextView valueView = (TextView) convertView.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);

			RowItem item = (RowItem) cardChild;

			labelView.setText(item.label);
			// Long values are shortened in the row; a click shows the full value
			if (item.value.length() > 20) {
				// Example: a 25-character value shows its first 19 characters plus "...", while a
				// 20-character value is shown whole.
				valueView.setText(item.value.substring(0, 19) + "...");
			} else {
				valueView.setText(item.value);
			}
			iconView.setImageResource(item.iconRes);
			// The icon is tinted with a fixed colour at alpha 200 of 255, so it is slightly
			// transparent.
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			
			return convertView;
		}
		
		@Override
		public final int getChildLayoutId() {
			// The same theme check picks the row layout, which must provide the row_label,
			// row_value and icon ids.
			if (context.configManager.config.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}
	}
}
