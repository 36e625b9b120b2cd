/*
 * Lets the user pick which ranges, grouped under headings, and which publishing roles apply to the
 * notice type chosen in the host activity, then returns them as an AfficheEntity result. On first
 * show it posts that notice type's id to the server, stores the returned range groups on the
 * activity, and pre-checks ranges and roles from the activity's current affiche; later shows reuse
 * the stored groups. A list shows one row per range group plus a final roles row, each holding a
 * grid whose cells toggle flags on the activity's shared Range and Role objects. Every toggle
 * re-evaluates the confirm button, which packs only the checked items into the result and finishes
 * the activity.
 */
package com.fenvilin.letalk.ui.fragment.affiche;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.affiche.NoticeTypeAndPeople;
import com.fenvilin.letalk.http.entity.affiche.RangeGroup;
import com.fenvilin.letalk.http.entity.contact.Role;
import com.fenvilin.letalk.http.entity.setting.Range;
import com.fenvilin.letalk.http.rsp.affiche.RangeGroupResponse;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.activity.affiche.AfficheReleaseRangeActivity;
import com.fenvilin.letalk.ui.entity.affiche.AfficheEntity;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.ToastUtils;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @description  班级选择界面
 */
public class AfficheTypeGradeFragment extends BaseFragment {

  /**
   * 发布范围界面引用
   */
  private AfficheReleaseRangeActivity releaseActivity;

  /**
   * 空View
   */
  private LeTalkEmptyView emptyView;

  /**
   * 班级
   */
  private ListView listView;

  /**
   * 按钮
   */
  private Button checkButton;

  /**
   * Keeps a reference to the host only when it is an AfficheReleaseRangeActivity. Every later step
   * reads and writes its state through releaseActivity, so the fragment expects to be hosted by
   * that activity.
   */
  @Override public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof AfficheReleaseRangeActivity) {
      releaseActivity = (AfficheReleaseRangeActivity) context;
    }
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_affiche_type_class, container, false);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    emptyView = (LeTalkEmptyView) view.findViewById(R.id.empty_view);
    listView = (ListView) view.findViewById(R.id.lv_class);
    checkButton = (Button) view.findViewById(R.id.bt_check);

    initTitle();
    initListeners();
    // The network check runs before the cached-data check, so with no connection the empty screen
    // is shown even if range groups were already loaded.
    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
      //显示网络不可用界面
      listView.setVisibility(View.GONE);
      checkButton.setVisibility(View.GONE);
      emptyView.showEmpty(R.drawable.ic_no_network, R.string.network_unavailable);
    } else {
      // A null selectedRangeGroups means no earlier load has stored groups. Once loadRanges fills
      // it, recreating this view reuses those objects and keeps the user's checks instead of
      // fetching again.
      if (releaseActivity.selectedRangeGroups == null) {
        //显示Loading界面
        emptyView.showLoading();
        loadRanges();
      } else {
        updateCheckButton(releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList,
            releaseActivity.selectedRangeGroups);
        listView.setAdapter(
            new GroupAdapter(releaseActivity.noticeTypes, releaseActivity.selectedRangeGroups));
      }
    }
  }

  /**
   * 加载数据
   */
  private void loadRanges() {
    // Call parameters go into the query map, while the payload goes as a single form field "data"
    // holding JSON. The ticket and vercode come from the login manager.
    Map<String, Object> hashMap = new HashMap<>();
    hashMap.put("ticket", IMLoginManager.getInstance().getToken());
    hashMap.put("_s", "notice");
    hashMap.put("_m", "findRange");
    hashMap.put("type", "w");
    hashMap.put("device", "android");
    hashMap.put("vercode", IMLoginManager.getInstance().getVersion2());

    Map<String, Object> postBody = new HashMap<>();
    // Only the id of the notice type at selectedIndex is sent, so the returned groups belong to
    // that type.
    postBody.put("afficheTypeId",
        releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).afficheTypeId);

    FormBody.Builder builder = new FormBody.Builder();
    builder.add("data", JsonParser.toJson(postBody));
    FormBody formBody = builder.build();

    HttpApi api = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class);
    api.postBody("https://api.school.example/api/w/invoke.htm", hashMap, formBody).enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // The callback can arrive after the user has left, so the result is dropped if the
        // fragment is detached or its activity is finishing or destroyed. Activity.isDestroyed
        // exists only from API 17, hence the version check.
        if (!isAdded() || getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
            && getActivity().isDestroyed())) {
          return;
        }
        if (response.isSuccessful()) {
          RangeGroupResponse baseResponse = null;
          // If reading the body throws, a toast is shown and baseResponse stays null. Control then
          // falls to the not-success branch below, which shows the empty screen without a second
          // toast, because that toast is guarded by baseResponse != null.
          try {
            baseResponse = JsonParser.parseResult(
                new String(response.body().bytes(), Charset.defaultCharset()),
                RangeGroupResponse.class);
          } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.makeText(getActivity(),
                getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
          }
          if (baseResponse != null && baseResponse.isSuccess) {
            if (baseResponse.rangeGroups != null && !baseResponse.rangeGroups.isEmpty()) {
              // The groups are stored on the activity before marking, so the adapters, the confirm
              // button and later visits all work on these same objects.
              releaseActivity.selectedRangeGroups = baseResponse.rangeGroups;
              emptyView.hide();
              //匹配已选择的
              Set<Long> selectedRanges = new HashSet<>();
              List<RangeGroup> affiches = releaseActivity.affiche.rangeGroups;
              if (affiches != null && !affiches.isEmpty()) {
                for (RangeGroup rangeGroup : affiches) {
                  if (rangeGroup.ranges != null && !rangeGroup.ranges.isEmpty()) {
                    for (Range range : rangeGroup.ranges) {
                      selectedRanges.add(range.id);
                    }
                  }
                }
              }
              //更新
              for (RangeGroup rangeGroup : releaseActivity.selectedRangeGroups) {
                if (rangeGroup.ranges != null && !rangeGroup.ranges.isEmpty()) {
                  for (Range range : rangeGroup.ranges) {
                    if (selectedRanges.contains(range.id)) {
                      range.checked = true;
                    } else {
                      range.checked = false;
                    }
                  }
                }
              }
              List<Role> selectedRoles = releaseActivity.affiche.roles;
              // Status 5 is the value the confirm button writes, so roles are re-marked only when
              // the affiche was produced by this screen. Otherwise each role keeps whatever
              // defaultRole it already had.
              switch (releaseActivity.affiche.status) {
                case 5:
                  //把已选择的角色标记为选中
                  if (selectedRoles != null && !selectedRoles.isEmpty()) {
                    for (int i=0; i < selectedRoles.size(); i++) {
                      // Roles are matched by roleId, so every entry sharing an id with a
                      // previously chosen role becomes default. Nothing is cleared here.
                      for (int j = 0; j < releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList
                          .size(); j++) {
                        if (releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList.get(j).roleId
                            == selectedRoles.get(i).roleId) {
                          releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList.get(j).defaultRole
                              = true;
                        }
                      }
                    }
                  }

                  break;
                default:
                  break;
              }
              // The button state is computed from the same role list and groups that the adapter
              // will show.
              updateCheckButton(
                  releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList,
                  releaseActivity.selectedRangeGroups);
              listView.setAdapter(
                  new GroupAdapter(releaseActivity.noticeTypes, releaseActivity.selectedRangeGroups));
            } else {
              // A successful reply with no groups hides both the list and the button, leaving
              // nothing to confirm.
              listView.setVisibility(View.GONE);
              checkButton.setVisibility(View.GONE);
              emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
            }
          } else {
            // A parsed failure shows the server's message when it is non-empty, and otherwise a
            // generic error.
            if (baseResponse != null) {
              if (baseResponse.message != null && !baseResponse.message.equals("")) {
                ToastUtils.makeText(getActivity(),
                    baseResponse.message, Toast.LENGTH_LONG).show();
              } else {
                ToastUtils.makeText(getActivity(),
                    getString(R.string.common_server_internal_error),
                    Toast.LENGTH_LONG).show();
              }
            }
            listView.setVisibility(View.GONE);
            checkButton.setVisibility(View.GONE);
            emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
          }
        } else {
          // A non-2xx HTTP status gets the generic error and the same empty screen.
          ToastUtils.makeText(getActivity(),
              getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
          listView.setVisibility(View.GONE);
          checkButton.setVisibility(View.GONE);
          emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
        }
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (!isAdded() || getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
            && getActivity().isDestroyed())) {
          return;
        }
        // A transport failure, such as a timeout or no connection, also ends on the empty screen
        // with a generic error.
        listView.setVisibility(View.GONE);
        checkButton.setVisibility(View.GONE);
        emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
        ToastUtils.makeText(getActivity(),
            getString(R.string.common_server_internal_error),
            Toast.LENGTH_LONG).show();
      }
    });
  }

  /**
   * 初始化标题
   */
  private void initTitle() {
    setTitle(getString(R.string.announcement_grade_theme));
  }

  /**
   * 初始化监听
   */
  private void initListeners() {
    // Rows are separated only by their own layout, since the list's divider is removed.
    listView.setDivider(null);
    checkButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // A fresh AfficheEntity replaces the old one. Only the roles, range groups and status set
        // below are carried back; every other field keeps the new object's defaults.
        releaseActivity.affiche = new AfficheEntity();
        //把选择的班级和发布人身份给带回去
        List<Role> finalRoles = new ArrayList<>();
        for (Role role : releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList) {
          if (role.defaultRole) {
            finalRoles.add(role);
          }
        }

        // Groups are rebuilt with new Range objects holding only id and name, and a group with no
        // checked range is dropped. Example: a group with 2 of its 3 ranges checked yields one
        // group of 2, and a group with none checked is omitted.
        List<RangeGroup> finalGroups = new ArrayList<>();
        for (int i = 0; i < releaseActivity.selectedRangeGroups.size(); i++) {
          List<Range> ranges = new ArrayList<>();
          // The null test sits in the loop condition, so a group whose ranges are null is treated
          // as empty.
          for (int j = 0; releaseActivity.selectedRangeGroups.get(i).ranges != null
              && j < releaseActivity.selectedRangeGroups.get(i).ranges.size(); j++) {
            if (releaseActivity.selectedRangeGroups.get(i).ranges.get(j).checked) {
              ranges.add(new Range(releaseActivity.selectedRangeGroups.get(i).ranges.get(j).id,
                  releaseActivity.selectedRangeGroups.get(i).ranges.get(j).name));
            }
          }
          if (!ranges.isEmpty()) {
            RangeGroup updateGroup = new RangeGroup();
            updateGroup.groupId = releaseActivity.selectedRangeGroups.get(i).groupId;
            updateGroup.groupName = releaseActivity.selectedRangeGroups.get(i).groupName;
            updateGroup.ranges = ranges;
            finalGroups.add(updateGroup);
          }
        }

        releaseActivity.affiche.roles = new ArrayList<>();
        releaseActivity.affiche.roles.addAll(finalRoles);
        releaseActivity.affiche.rangeGroups = new ArrayList<>();
        releaseActivity.affiche.rangeGroups.addAll(finalGroups);
        // Writing 5 marks the entity as coming from this screen; loadRanges checks for it when
        // restoring role choices.
        releaseActivity.affiche.status = 5;

        Intent intent = new Intent();
        intent.putExtra("KEY_ANNOUNCEMENT_RANGE",
            releaseActivity.affiche);
        // The result goes to whoever started the host activity, under the key above, and the
        // activity is then closed.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
      }
    });
  }

  /**
   * 更新确定按钮状态
   *
   * @param groups 选择的groups
   */
  private void updateCheckButton(List<Role> roleList, List<RangeGroup> groups) {
    // The button needs at least one default role and at least one checked range in any group. The
    // role scan stops at the first match.
    boolean isChooseStuff = false;
    for (int i = 0; i < roleList.size(); i++) {
      if (roleList.get(i).defaultRole) {
        isChooseStuff = true;
        break;
      }
    }
    boolean isChooseGroups = false;
    for (int i = 0; i < groups.size(); i++) {
      for (int j = 0; groups.get(i).ranges != null && j < groups.get(i).ranges.size(); j++) {
        if (groups.get(i).ranges.get(j).checked) {
          isChooseGroups = true;
          break;
        }
      }
    }
    //发布角色中只要有一种角色，且发布范围中只要有一种范围 ，则可发送。否则不能。
    if (!isChooseStuff || !isChooseGroups) {
      checkButton.setEnabled(false);
      checkButton.setBackgroundResource(R.drawable.bg_register_yes);
    } else {
      checkButton.setEnabled(true);
      checkButton.setBackgroundResource(R.drawable.bg_register_no);
    }
  }

  /**
   * 集合角色的Adapter
   */
  private class RoleAdapter extends BaseAdapter {
    /**
     * Count, items and selection state come from the activity's role list at selectedIndex. Names
     * come from the roles list passed in, which GroupAdapter takes from that same notice type.
     */
    private LayoutInflater inflater = null;
    private List<Role> roles;

    public RoleAdapter(Context context, List<Role> roles) {
      this.roles = roles;
      inflater = LayoutInflater.from(context);
    }

    @Override public int getCount() {
      return releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList.size();
    }

    @Override public Object getItem(int position) {
      return releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList
          .get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {
      RoleViewHolder holder;
      if (convertView == null) {
        holder = new RoleViewHolder();
        convertView = inflater.inflate(R.layout.item_tag3, null);
        holder.textView = (TextView) convertView.findViewById(R.id.tag);
        convertView.setTag(holder);
      } else {
        holder = (RoleViewHolder) convertView.getTag();
      }

      //设置名字
      holder.textView.setText(roles.get(position).roleName);
      //判断是否选中状态
      if (releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList
          .get(position).defaultRole) {
        //选择状态
        holder.textView.setSelected(true);
      } else {
        //未选择
        holder.textView.setSelected(false);
      }

      // The Role is stored as the view's tag, so the click handler reaches the object bound at
      // this position.
      Role role = (Role) getItem(position);
      holder.textView.setTag(role);
      final RoleViewHolder finalHolder = holder;
      holder.textView.setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View v) {
          Role group = (Role) v.getTag();
          // Flips the tapped role, then gives every role with the same roleId the new value so
          // duplicate entries stay in step. Afterwards it re-evaluates the button and redraws the
          // grid.
          group.defaultRole = !group.defaultRole;
          if (group.defaultRole) {
            for (int j = 0; j < releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList
                .size(); j++) {
              if (group.roleId == releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList
                  .get(j).roleId) {
                releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList.get(j).defaultRole
                    = true;
              }
            }
            // The tapped cell is set directly; notifyDataSetChanged below redraws its duplicates.
            finalHolder.textView.setSelected(true);
            updateCheckButton(
                releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList,
                releaseActivity.selectedRangeGroups);
          } else {
            for (int j = 0; j < releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList
                .size(); j++) {
              if (group.roleId == releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList
                  .get(j).roleId) {
                releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList.get(j).defaultRole
                    = false;
                roles.get(j).defaultRole = false;
              }
            }
            finalHolder.textView.setSelected(false);
            updateCheckButton(
                releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList,
                releaseActivity.selectedRangeGroups);
          }
          notifyDataSetChanged();
        }
      });
      return convertView;
    }

    private class RoleViewHolder {

      TextView textView;
    }
  }

  /**
   * 范围分组和角色的Adapter
   */
  private class GroupAdapter extends BaseAdapter {

    private List<RangeGroup> groups;
    private List<NoticeTypeAndPeople> notices;
    private RoleAdapter roleAdapter;

    /**
     * A single RoleAdapter is built here and reused each time the final row is bound. It reads the
     * role list at selectedIndex as it was at construction.
     */
    private GroupAdapter(List<NoticeTypeAndPeople> notices, List<RangeGroup> groups) {
      this.notices = notices;
      this.groups = groups;
      roleAdapter = new RoleAdapter(getActivity(),
          notices.get(releaseActivity.selectedIndex).roleList);
    }

    @Override public int getCount() {
      // There is one row per range group plus one trailing row for roles. With 3 groups, positions
      // 0 to 2 are groups and position 3 is the roles row.
      return groups.size() + 1;
    }

    @Override public Object getItem(int position) {
      // Past the last group this returns the whole role list, matching the extra row.
      return position < groups.size() ? groups.get(position)
          : notices.get(releaseActivity.selectedIndex).roleList;
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      GroupViewHolder holder;
      if (convertView == null) {
        convertView = LayoutInflater.from(getActivity())
            .inflate(R.layout.item_common_notice_one, null);
        holder = new GroupViewHolder();
        holder.divider = convertView.findViewById(R.id.view);
        holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
        holder.gridView = (GridView) convertView.findViewById(R.id.gv_data);
        convertView.setTag(holder);
      } else {
        holder = (GroupViewHolder) convertView.getTag();
      }

      // Only the last position equals groups.size(). Because recycled rows are reconfigured either
      // way, title, divider, column count and adapter are all reset on every bind.
      if (position == groups.size()) {
        //人
        holder.titleView.setText(getString(R.string.teacher_info_person));
        holder.divider.setVisibility(View.VISIBLE);
        // Roles are laid out four to a row; ranges use three columns below.
        holder.gridView.setNumColumns(4);
        holder.gridView.setAdapter(roleAdapter);
      } else {
        //部分班级
        holder.titleView.setText(groups.get(position).groupName);
        holder.divider.setVisibility(View.GONE);
        holder.gridView.setNumColumns(3);
        RangeGroup grouped = groups.get(position);
        // A new RangeAdapter is built on each bind with this row's group index, so a recycled row
        // never keeps an adapter for another group.
        holder.gridView.setAdapter(new RangeAdapter(grouped.ranges, position));
      }

      return convertView;
    }

    public class GroupViewHolder {

      public View divider;

      public TextView titleView;

      public GridView gridView;
    }
  }

  /**
   * Shows one group's ranges. groupIndex lets it read and write checked flags through the
   * activity's selectedRangeGroups, whose entries are the same lists GroupAdapter passes in here.
   */
  public class RangeAdapter extends BaseAdapter {

    private List<Range> ranges;

    private int groupIndex;

    public RangeAdapter(List<Range> ranges, int position) {
      this.ranges = ranges;
      this.groupIndex = position;
    }

    @Override public int getCount() {
      // A group with null ranges shows an empty grid rather than failing.
      return ranges == null ? 0 : ranges.size();
    }

    @Override public Object getItem(int position) {
      return ranges.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {
      RangeViewHolder holder;
      if (convertView == null) {
        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tag3, null);
        holder = new RangeViewHolder();
        holder.textView = (TextView) convertView.findViewById(R.id.tag);
        convertView.setTag(holder);
      } else {
        holder = (RangeViewHolder) convertView.getTag();
      }
      Range range = (Range) getItem(position);
      holder.textView.setText(range.name);
      holder.textView.setTag(range);
      // Selection is read through the activity's groups by groupIndex and position, so it reflects
      // toggles made from any cell bound to this range.
      if (releaseActivity.selectedRangeGroups.get(groupIndex).ranges.get(position).checked) {
        holder.textView.setSelected(true);
      } else {
        holder.textView.setSelected(false);
      }
      final RangeViewHolder finalHolder = holder;
      holder.textView.setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View v) {
          // Flips the tapped range, then gives every range in this group with the same id the new
          // value. Only the tapped cell's view is updated at once, since this adapter does not
          // call notifyDataSetChanged. The button is then re-evaluated.
          Range range = (Range) v.getTag();
          range.checked = !range.checked;
          if (range.checked) {
            //回去找到位置
            for (int j = 0; j < ranges.size(); j++) {
              if (range.id == ranges.get(j).id) {
                releaseActivity.selectedRangeGroups.get(groupIndex).ranges.get(j).checked
                    = true;
              }
            }
            finalHolder.textView.setSelected(true);
            updateCheckButton(
                releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList,
                releaseActivity.selectedRangeGroups);
          } else {
            for (int j = 0; j < ranges.size(); j++) {
              if (range.id == ranges.get(j).id) {
                releaseActivity.selectedRangeGroups.get(groupIndex).ranges.get(j).checked
                    = false;
              }
            }
            finalHolder.textView.setSelected(false);
            updateCheckButton(
                releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList,
                releaseActivity.selectedRangeGroups);
          }
        }
      });
      return convertView;
    }

    private class RangeViewHolder {

      TextView textView;
    }
  }
}
