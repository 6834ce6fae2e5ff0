/*
 * Builds a list view with an empty-state view. Once the activity exists, it starts a background
 * load of topic titles from ForumManager.getUserTopics, using the module, user and mode arguments.
 * The titles are shown with a simple one-line adapter, and any failure leaves the empty view in
 * place.
 */
package com.wellaren.forum.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.context.ProfileDisplayModes;
import com.wellaren.forum.AppFragment;
import com.wellaren.remote.forum.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ErrorLogger;

import echomutovsko.online.R;

import java.util.List;

/**
 * Lists the titles of the topics a user started or replied to, by ARG_DISPLAY_MODE. With no user
 * name or id, the signed-in user's topics.
 */
public final class ForumUserTopicsFragment extends AppFragment {
    private ApplicationContext appContext;
    private ListView topicsList;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forum_user_topics, container, false);
        topicsList = (ListView) view.findViewById(R.id.topics_list);
        // AdapterView shows this view while the adapter is null or empty, which covers loading,
        // failure and an empty result.
        topicsList.setEmptyView(view.findViewById(R.id.topics_empty));
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each activity creation, including one after a rotation, starts a new load.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        new TopicsLoadTask().execute();
    }

    private final class TopicsLoadTask extends BackgroundTask {
        @Override
        protected final Object doInBackground() {
            // The arguments must include ARG_DISPLAY_MODE, because getUserTopics calls name() on
            // it; the user name and id may be null.
            Bundle args = getArguments();
            try {
                return appContext.forumManager.getUserTopics(
                        args.getLong("ARG_MODULE_ID"), args.getString("ARG_USER_NAME"), args.getString("ARG_USER_ID"),
                        (ProfileDisplayModes.DisplayMode) args.getSerializable("ARG_DISPLAY_MODE"));
            } catch (Exception e) {
                ErrorLogger.log(e);
                return null;
            }
        }

        @Override
        protected final void onPostExecute(Object result) {
            ServiceResult<List<String>> topics = (ServiceResult<List<String>>) result;
            // isAdded skips a result that arrives after the fragment was detached, when
            // getActivity would be null.
            if (isAdded() && topics != null && topics.success && topics.data != null) {
                topicsList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, topics.data));
            }
        }
    }
}
