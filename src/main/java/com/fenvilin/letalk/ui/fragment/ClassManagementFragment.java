/*
 * Lists the class chat-limit rules kept in the host ClassManagementActivity's shared chatRules
 * list, and lets the user edit, add, delete or reset them. Loading starts in onCreateOptionsMenu:
 * with a network it calls loadChatRules, and without one it shows a no-network empty state. Each
 * server call goes through HttpClient with this fragment as the listener. The request codes 8
 * (load), 9 (reset) and 16 (delete) route each reply inside onSuccess and onFailure, which rewrite
 * activity.chatRules in place and call refreshRuleList to sort and redraw it. Editing and adding
 * both replace R.id.fragment_limit with LimitTimeSettingFragment on the back stack.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.fenvilin.letalk.DB.manager.DBManager;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.FragmentDataBinding;
import com.fenvilin.letalk.http.HttpClient;
import com.fenvilin.letalk.http.HttpResponse;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.entity.ChatRule;
import com.fenvilin.letalk.http.entity.LimitClassEntity;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.activity.ClassManagementActivity;
import com.fenvilin.letalk.ui.widget.EmptyView;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.AlertDialog;
import com.fenvilin.libs.DialogAnimation;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassManagementFragment
        extends BaseDataBindingFragment<FragmentDataBinding>
        implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener, HttpClient.ResponseListener
{
    /**
     * Built in onViewCreated over activity.chatRules itself, so in-place changes to that list show
     * once updateData notifies the ListView.
     */
    private ChatRuleAdapter adapter;

    private ListView listView;

    private TextView resetTimeView;

    /**
     * Set only when the attached context is a ClassManagementActivity; later methods dereference
     * it without a check, so that host is a precondition.
     */
    private ClassManagementActivity activity;

    /**
     * A single dialog instance serves both the delete and the reset confirmations; each use sets
     * the title, message and both click handlers again.
     */
    private AlertDialog dialog;

    /**
     * The add-rule menu item. It is hidden while a load is pending and while the add page opens,
     * and any successful reply shows it again.
     */
    private MenuItem moreMenuItem;

    private EmptyView emptyView;

    /**
     * Overlay shown by showProgress before each request and hidden first thing in both HTTP
     * callbacks.
     */
    private FrameLayout progressLayout;

    private TextView titleView;

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_class_management;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Any other host leaves activity null, and onViewCreated and the list callbacks would then
        // fail on it.
        if (context instanceof ClassManagementActivity)
        {
            activity = (ClassManagementActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops items added earlier, so only the item inflated from menu_more remains.
        menu.clear();
        inflater.inflate(R.menu.menu_more, menu);
        moreMenuItem = menu.findItem(R.id.menu_more);
        // The network state picks between loading the rules and showing the error state, so
        // rebuilding the menu can run the load again.
        if (NetworkUtils.isNetworkAvailable(getActivity()))
        {
            moreMenuItem.setVisible(true);
            loadChatRules();
        } else
        {
            moreMenuItem.setVisible(false);
            // Hides the reset link and title so only the empty view's no-network image and text
            // remain.
            resetTimeView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            emptyView.setEmptyImage(R.drawable.network_no);
            emptyView.setEmptyTitle(R.string.network_err);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyOptionsMenu()
    {
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The position indexes activity.chatRules directly. That is the list the adapter shows, in
        // the order refreshRuleList sorted it.
        ChatRule chatRule = activity.chatRules.get(position);
        if (chatRule != null)
        {
            Fragment settingFragment = new LimitTimeSettingFragment();
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(
                    R.anim.fragment_slide_left_enter,
                    R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_right_enter,
                    R.anim.fragment_slide_right_exit);
            Bundle b = new Bundle();
            // IS_ADD false together with the parcelable DATA passes the chosen rule to
            // LimitTimeSettingFragment, unlike openAddLimitTime, which sends no DATA.
            b.putBoolean("IS_ADD", false);
            b.putParcelable("DATA", chatRule);
            settingFragment.setArguments(b);
            fragmentTransaction.replace(R.id.fragment_limit, settingFragment);
            // Adding to the back stack lets Back return to this list instead of leaving the
            // activity.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Declared final so that the positive-click listener below can capture it.
        final ChatRule chatRule = activity.chatRules.get(position);
        dialog.setDialogTitle(R.string.delete_time_limit)
                .setTitleColor(R.color.color_ff333333).setDividerColor("#11000000").setMessage("是否删除该限制聊天时段？")
                .setMessageColor(R.color.color_ff5a5a5a)
                .setDialogColor("#FFFFFF")
                .setCancelableOutside(true).setDuration(700).setAnimation(DialogAnimation.Fadein)
                .setNegativeText(getString(R.string.tt_cancel))
                .setPositiveText(getString(R.string.tt_ok))
                .setNegativeClick(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                }).setPositiveClick(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                deleteChatRule(chatRule);
                dialog.dismiss();
            }
        }).show();
        // Returning true consumes the long press, so onItemClick is not also fired for it.
        return true;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu)
    {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menu_more)
        {
            // Hidden before the add page opens; it becomes visible again in onSuccess.
            moreMenuItem.setVisible(false);
            openAddLimitTime();
        } else
        {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Uses activity, so onAttach must already have stored a ClassManagementActivity.
        dialog = new AlertDialog(activity,R.style.LeTalk_Dialog);
        // The adapter gets the same list reference that the HTTP callbacks clear and refill.
        adapter = new ChatRuleAdapter(activity.chatRules);
        listView.setAdapter(adapter);
    }

    private void initViews()
    {
        setTitleText(getResources().getString(R.string.class_management));
        titleView = (TextView) binding.getRoot().findViewById(R.id.tv_title);
        titleView.setVisibility(View.VISIBLE);
        progressLayout = (FrameLayout) binding.getRoot().findViewById(R.id.fl_progress);
        listView = (ListView) binding.getRoot().findViewById(R.id.lv_content);
        resetTimeView = (TextView) binding.getRoot().findViewById(R.id.tv_reset_time);
        emptyView = (EmptyView) binding.getRoot().findViewById(R.id.emptyview);
        // Default empty state for a list with no rules; the network error paths swap in another
        // image and text.
        emptyView.setEmptyImage(R.drawable.ic_role_empty);
        emptyView.setEmptyTitle(R.string.limit_time_empty);
        resetTimeView.setVisibility(View.VISIBLE);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        resetTimeView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showResetDialog();
            }
        });
    }

    /**
     * Sends delClassChatRule with the rule's ruleId and the current user as modifiedBy. The rule
     * travels as the request payload so that onSuccess can remove that exact object.
     */
    private void deleteChatRule(ChatRule chatRule)
    {
        IMService imService = null;
        if (IMServiceManager.getInstance() != null)
            imService = IMServiceManager.getInstance().getIMService();
        // Without an IM service there is no login to read a ticket from, so the host activity is
        // closed.
        if (imService == null)
        {
            getActivity().finish();
            return;
        }
        String webUrl = DBManager.getInstance().getConfig(DBManager.ConfigKey.WEBURL);
        String ticket = IMServiceManager.getInstance().getIMService().getLoginManager().getTicket();
        long userId = IMServiceManager.getInstance().getIMService().getLoginManager().getUserId();
        // Closes the activity when the web URL or the ticket is empty, because the request needs
        // both.
        if (TextUtils.isEmpty(webUrl) || TextUtils.isEmpty(ticket))
        {
            activity.finish();
            return;
        }
        showProgress();
        Map<String, Object> body = new HashMap<>();
        body.put("ruleId", chatRule.ruleId);
        body.put("modifiedBy", userId);
        HttpClient.HttpRequest httpRequest = new HttpClient.HttpRequest();
        // The code 16 is what onSuccess and onFailure match on for a delete.
        httpRequest.requestCode = 16;
        httpRequest.payload = chatRule;
        try
        {
            HttpClient.getInstance().request(webUrl, ticket, "user", "delClassChatRule", JsonUtils.toJson(body), httpRequest, this);
        } catch (UnsupportedEncodingException e)
        {
        }
    }

    /**
     * Rules already held by the activity are reused and only sorted and redrawn. Only an empty or
     * null list triggers a findClassChatRule request scoped to the user and their school.
     */
    private void loadChatRules()
    {
        if (activity.chatRules != null && activity.chatRules.size() > 0)
        {
            // 使用之前已经打开的限制时间
            refreshRuleList();
        } else
        {
            // 请求服务器打开的限制时间
            if (moreMenuItem != null)
                moreMenuItem.setVisible(false);
            String webUrl = DBManager.getInstance().getConfig(DBManager.ConfigKey.WEBURL);
            IMService imService = null;
            if (IMServiceManager.getInstance() != null)
                imService = IMServiceManager.getInstance().getIMService();
            if (imService == null)
            {
                getActivity().finish();
                return;
            }
            String ticket = IMServiceManager.getInstance().getIMService().getLoginManager().getTicket();
            long userId = IMServiceManager.getInstance().getIMService().getLoginManager().getUserId();
            // The school id comes from the logged-in user's info and scopes the query together
            // with createdBy.
            long schoolId = IMServiceManager.getInstance().getIMService().getLoginManager().getUserInfo().getSchools().schoolId;
            if (TextUtils.isEmpty(webUrl) || TextUtils.isEmpty(ticket))
            {
                activity.finish();
                return;
            }
            showProgress();
            Map<String, Object> body = new HashMap<>();
            body.put("createdBy", userId);
            body.put("schoolId", schoolId);
            HttpClient.HttpRequest httpRequest = new HttpClient.HttpRequest();
            // The code 8 marks this as the initial load; on failure it switches the screen to the
            // service-out state.
            httpRequest.requestCode = 8;
            try
            {
                HttpClient.getInstance().request(webUrl, ticket, "user", "findClassChatRule", JsonUtils.toJson(body), httpRequest, this);
            } catch (UnsupportedEncodingException e)
            {
            }
        }
    }

    /**
     * Asks for confirmation, and only the positive button calls resetChatRules.
     */
    private void showResetDialog()
    {
        dialog
                .setDialogTitle(R.string.reset_limit_time)
                .setTitleColor(R.color.color_ff333333).setDividerColor("#11000000").setMessage(R.string.reset_dialog_content)
                .setMessageColor(R.color.color_ff5a5a5a)
                .setDialogColor("#FFFFFF")
                .setCancelableOutside(true).setDuration(700).setAnimation(DialogAnimation.Fadein)
                .setNegativeText(getString(R.string.tt_cancel))
                .setPositiveText(getString(R.string.tt_ok))
                .setNegativeClick(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                }).setPositiveClick(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                resetChatRules();
                dialog.dismiss();
            }
        }).show();
    }

    private void refreshRuleList()
    {
        // With no rules, the empty view is shown and the adapter is told the list changed.
        if (activity.chatRules == null || activity.chatRules.size() == 0)
        {
            adapter.updateData(activity.chatRules);
            showEmptyView();
            return;
        }
        // Sorts in place by start time, so adapter positions and the onItemClick indexes follow
        // this order. For example, "08:30" maps to 510 and "07:45" maps to 465, so the 07:45 rule
        // comes first.
        Collections.sort(activity.chatRules, new Comparator<ChatRule>()
        {
            @Override
            public int compare(ChatRule o1, ChatRule o2)
            {
                int start = parseTimeToMinutes(o1.start);
                int end = parseTimeToMinutes(o2.start);
                return start < end ? -1 : (start == end ? 0 : 1);
            }
        });
        emptyView.setVisibility(View.GONE);
        adapter.updateData(activity.chatRules);
    }

    private void showEmptyView()
    {
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the settings page in add mode: IS_ADD is true and no DATA is passed, with the same
     * animations and back-stack entry as editing.
     */
    private void openAddLimitTime()
    {
        Fragment settingFragment = new LimitTimeSettingFragment();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
        Bundle b = new Bundle();
        b.putBoolean("IS_ADD", true);
        settingFragment.setArguments(b);
        fragmentTransaction.replace(R.id.fragment_limit, settingFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }

    /**
     * Calls initClassChatRule for the user's school under request code 9. On success, the
     * chatRules in the reply replace the whole list.
     */
    private void resetChatRules()
    {
        String webUrl = DBManager.getInstance().getConfig(DBManager.ConfigKey.WEBURL);
        IMService imService = null;
        if (IMServiceManager.getInstance() != null)
            imService = IMServiceManager.getInstance().getIMService();
        if (imService == null)
        {
            getActivity().finish();
            return;
        }
        String ticket = IMServiceManager.getInstance().getIMService().getLoginManager().getTicket();
        long userId = IMServiceManager.getInstance().getIMService().getLoginManager().getUserId();
        long schoolId = IMServiceManager.getInstance().getIMService().getLoginManager().getUserInfo().getSchools().schoolId;
        if (TextUtils.isEmpty(webUrl) || TextUtils.isEmpty(ticket))
        {
            activity.finish();
            return;
        }
        showProgress();
        Map<String, Object> body = new HashMap<>();
        body.put("createdBy", userId);
        body.put("schoolId", schoolId);
        HttpClient.HttpRequest httpRequest = new HttpClient.HttpRequest();
        httpRequest.requestCode = 9;
        try
        {
            HttpClient.getInstance().request(webUrl, ticket, "user", "initClassChatRule", JsonUtils.toJson(body), httpRequest, this);
        } catch (UnsupportedEncodingException e)
        {
        }
    }

    /**
     * Converts "H:MM" text to minutes since midnight, e.g. "08:30" gives 8*60+30 = 510. The text
     * needs a colon and two numeric parts, or the split or the parse throws.
     */
    private int parseTimeToMinutes(String time)
    {
        String timeArray[] = time.split(":");
        int hour = Integer.parseInt(timeArray[0]);
        int minute = Integer.parseInt(timeArray[1]);
        return hour * 60 + minute;
    }

    private void showProgress()
    {
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress()
    {
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(HttpClient.HttpRequest request, HttpResponse response)
    {
        // Runs for every request code: the overlay is hidden and the add item is shown again
        // before the reply is handled.
        hideProgress();
        if (moreMenuItem != null)
            moreMenuItem.setVisible(true);
        if (request.requestCode == 8)
        {
            JsonObject object = response.body;
            // chatRules
            if (object.has("chatRules"))
            {
                // A null parse result leaves the current list untouched.
                List<ChatRule> chatRules = JsonUtils.parseList(object.get("chatRules"), ChatRule.class);
                if (chatRules != null)
                {
                    // Clearing and then adding keeps the same list object that the activity and
                    // the adapter hold.
                    activity.chatRules.clear();
                    activity.chatRules.addAll(chatRules);
                    refreshRuleList();
                }
            }
        } else if (request.requestCode == 9)
        {
            JsonObject object = response.body;
            // chatRules
            if (object.has("chatRules"))
            {
                List<ChatRule> chatRules = JsonUtils.parseList(object.get("chatRules"), ChatRule.class);
                // Here the parse result is added without a null check, unlike the code-8 branch.
                activity.chatRules.clear();
                activity.chatRules.addAll(chatRules);
                refreshRuleList();
            }
        } else if (request.requestCode == 16)
        {
            // The list changes only when the reply's success flag is set. The payload is the very
            // object taken from activity.chatRules, so remove finds it.
            if (response.success)
            {
                ChatRule chatRule = (ChatRule) request.payload;
                activity.chatRules.remove(chatRule);
                Toast.makeText(activity, "删除限制时间成功", Toast.LENGTH_SHORT).show();
                refreshRuleList();
            }
        }
    }

    @Override
    public void onFailure(HttpClient.HttpRequest request, String errorMsg)
    {
        hideProgress();
        // A failed load hides the reset link and title and shows the service-out state. The add
        // item stays hidden because only onSuccess shows it again.
        if (request.requestCode == 8)
        {
            resetTimeView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setEmptyImage(R.drawable.network_no);
            emptyView.setEmptyTitle(R.string.service_out);
        } else if (request.requestCode == 9)
        {
            // A failed reset or delete only shows a toast, so the list keeps its current contents.
            Toast.makeText(activity, "重置限制时间失败", Toast.LENGTH_SHORT).show();
        }else if (request.requestCode == 16)
        {
            Toast.makeText(activity, "删除限制时间失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows each rule's time range and class names. It holds a list reference rather than a copy,
     * so it reflects any in-place change after notification.
     */
    public class ChatRuleAdapter extends BaseAdapter
    {

        private List<ChatRule> data;

        public ChatRuleAdapter(List<ChatRule> data)
        {
            this.data = data;
        }

        public void updateData(List<ChatRule> data)
        {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            // A null list counts as empty, so the ListView draws no rows.
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position)
        {
            return data.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row id is the position, because the rules carry no id that is used for the rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Recycles rows: a new row is inflated and its text views cached in a ViewHolder tag,
            // while a reused row reads that tag back.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(activity).inflate(R.layout.tt_item_limit, parent, false);
                holder = new ViewHolder();
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_limit_time);
                holder.classView = (TextView) convertView.findViewById(R.id.tv_limit_class);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            ChatRule chatRule = data.get(position);
            // The range shows as start-end, e.g. "08:00-09:00".
            holder.timeView.setText(chatRule.start + "-" + chatRule.end);
            // Class names are joined with "、" and the trailing separator is cut, so classes A and
            // B give "A、B". With no classes, the text view is cleared.
            StringBuilder stringBuilder = new StringBuilder("");
            for (LimitClassEntity classEntity : chatRule.classList)
            {
                stringBuilder.append(classEntity.className).append("、");
            }
            if (stringBuilder.length() > 0)
            {
                holder.classView.setText(stringBuilder.substring(0, stringBuilder.length() - 1));
            } else
            {
                holder.classView.setText("");
            }
            return convertView;
        }

        /**
         * Caches the two text views of one row so that recycled rows skip findViewById.
         */
        public class ViewHolder
        {
            TextView timeView;
            TextView classView;
        }
    }
}
