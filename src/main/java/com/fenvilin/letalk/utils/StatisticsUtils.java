/*
 * Reports usage events to the Umeng analytics SDK through MobclickAgent. buildEventParams
 * assembles a parameter map from device fields and, when a logged-in user with a current role
 * exists, from that user's role, classes, sex and account type. Every report method sends this map
 * with its event. reportUseTime and onEvent choose the event key from the current role and school
 * id, and send nothing for roles without a key. recordRegisterType and reportRegisterEvent share
 * the static registerTypes map, so the record call must come first for a register event to be
 * sent.
 */
package com.fenvilin.letalk.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.entity.contact.UserChildInfo;
import com.fenvilin.letalk.http.entity.contact.UserClass;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.entity.lesson.RoleInfo;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 友盟统计工具类
 */
public class StatisticsUtils {

    //注册来源，key为leId，2 微信，3 微博
    private static Map<String, Integer> registerTypes = new HashMap<>();

    /**
     * 添加自定义参数
     */
    private static Map<String, String> buildEventParams(Context context) {

        // A new map is built on each call, so callers may add entries without affecting later
        // events.
        Map<String, String> params = new HashMap<>();
        params.put("手机品牌", Build.BRAND);
        params.put("手机型号", Build.MODEL);
        params.put("手机系统", Build.VERSION.RELEASE);
        params.put("版本号", StringUtils.getVersionName(context));

        //用户角色
        IMService service = IMProxy.getInstance().getIMService();
        // The four device entries are always present. The user entries below are added only when
        // the service, manager, user and current role are all non-null.
        if (null != service) {
            IMLoginManager manager = service.getUserInfoManager();
            if (null != manager) {
                ContactUser contactUser = manager.getLoginInfo();
                if (null != contactUser && null != contactUser.getCurRole()) {
                    RoleInfo currentRole = contactUser.getCurRole();
                    params.put("用户角色", currentRole.roleName);
                    //用户年级
                    StringBuilder step = new StringBuilder();
                    UserDetail userDetail = LoginPrefs.getInstance().getUserDetail(contactUser.getPeerId());
                    if (null != userDetail) {
                        // Role 100 lists the user's student classes, role 102 the class name of
                        // each child, and any other role the classes it teaches.
                        if (currentRole.roleId == 100) {
                            List<UserClass> classes = userDetail.studentClassList;
                            if (null != classes && !classes.isEmpty()) {
                                int size = classes.size();
                                for (int i = 0; i < size; i++) {
                                    UserClass clazz = classes.get(i);
                                    step.append(clazz.name);
                                    if (i < size - 1) {
                                        step.append(":");
                                    }
                                }
                            }

                        } else if (currentRole.roleId == 102) {
                            List<UserChildInfo> children = userDetail.childrenList;
                            if (null != children && !children.isEmpty()) {
                                int size = children.size();
                                for (int i = 0; i < size; i++) {
                                    UserChildInfo clazz = children.get(i);
                                    step.append(clazz.className);
                                    if (i < size - 1) {
                                        step.append(":");
                                    }
                                }
                            }
                        } else {
                            List<UserClass> classList = userDetail.teachClassList;
                            if (null != classList && !classList.isEmpty()) {
                                int size = classList.size();
                                for (int i = 0; i < size; i++) {
                                    UserClass clazz = classList.get(i);
                                    step.append(clazz.name);
                                    if (i < size - 1) {
                                        step.append(":");
                                    }
                                }
                            }
                        }
                    }
                    // The grade entry is always added once a current role exists. It is an empty
                    // string when no cached detail or no classes were found.
                    params.put("用户年级", step.toString());
                    //用户性别
                    String sex = "未知";
                    // Sex code 1 maps to male, 2 to female, and any other value to unknown.
                    if (contactUser.getSex() == 1) {//男
                        sex = "男";
                    } else if (contactUser.getSex() == 2) {//女
                        sex = "女";
                    }
                    params.put("用户性别", sex);

                    // Type 0 puts the account's own identifier in the entry, preferring phone,
                    // then email, then leId. Types 1 to 3 put the third-party platform name, and
                    // any other type leaves the entry out.
                    int type = IMProxy.getInstance().getIMService().getUserInfoManager().getLoginType();
                    //登陆账号类型
                    if (type == 0) {
                        if (!TextUtils.isEmpty(contactUser.getPhone())) {
                            params.put("账号类型", contactUser.getPhone());
                        } else if (!TextUtils.isEmpty(contactUser.getEmail())) {
                            params.put("账号类型", contactUser.getEmail());
                        } else {
                            params.put("账号类型", contactUser.getLeId());
                        }
                    } else if (type == 1) {
                        params.put("账号类型", "QQ");
                    } else if (type == 2) {
                        params.put("账号类型", "微信");
                    } else if (type == 3) {
                        params.put("账号类型", "微博");
                    }
                }
            }
        }
        return params;
    }


    /**
     * Sends the event with only the default parameters built above.
     */
    public static void reportEvent(Context context, String eventId) {
        Map<String, String> params = buildEventParams(context);
        MobclickAgent.onEvent(context, eventId, params);
    }

    /**
     * Caller entries are copied after the defaults, so a caller key equal to a default name
     * replaces that default value.
     */
    public static void reportEventWithParams(Context context, String eventId, Map<String, String> paramMap) {
        Map<String, String> params = buildEventParams(context);
        if (null != paramMap && !paramMap.isEmpty()) {
            params.putAll(paramMap);
        }
        MobclickAgent.onEvent(context, eventId, params);
    }

    /**
     * 统计使用时长
     *
     * @param context
     * @param timeWhenUserLeave 用户离开时的时间，单位：毫秒
     */
    public static void reportUseTime(Context context, long timeWhenUserLeave) {
        // The elapsed time is in milliseconds, counted from the login manager's last active time.
        long durationTime = timeWhenUserLeave - IMLoginManager.getInstance().getLastActiveTime();

        IMLoginManager loginService = IMProxy.getInstance().getLoginService();
        if (null != loginService) {
            ContactUser contactUser = loginService.getLoginInfo();
            if (null != contactUser && null != context) {

                RoleInfo role = contactUser.getCurRole();
                long schoolId = contactUser.getSchools().schoolId;
                if (role != null) {

                    String key = "";
                    // Role 100 at school id 0 goes to the learn-centre key. Other roles map to
                    // fixed keys, and roles outside the listed ones leave the key empty, so
                    // nothing is sent.
                    if (schoolId == 0 && role.roleId == 100) {
                        //学习中心
                        key = "Leke_LearnCenter_UseTime";
                        // The value sent is whole seconds: 65,400 ms becomes 65 after the division
                        // and the int cast.
                        MobclickAgent.onEventValue(context, key, buildEventParams(context), (int) (durationTime / 1000));
                    } else {
                        if (role.roleId == 100) {
                            key = "Leke_Student_UseTime";
                        } else if (role.roleId == 101) {
                            key = "Leke_Teacher_UseTime";
                        } else if (role.roleId == 102) {
                            key = "Leke_Parent_UseTime";
                        } else if (role.roleId == 103) {
                            key = "Leke_ManagerTeacher_UseTime";
                        } else if (role.roleId == 104) {
                            key = "Leke_SchoolManager_UseTime";
                        } else if (role.roleId == 105) {
                            key = "Leke_SchoolMaster_UseTime";
                        } else if (role.roleId == 301) {
                            key = "Leke_SchoolFinance_UseTime";
                        }
                        if (!TextUtils.isEmpty(key)) {
                            Debugger.d("StatisticsUtils", "onEvent durationTime:" + durationTime);
                            MobclickAgent.onEventValue(context, key, buildEventParams(context), (int) (durationTime / 1000));
                        }
                    }
                }
            }
        }
    }

    /**
     * 记录注册来源，后续根据leId上报对应注册事件
     */
    public static void recordRegisterType(int registerType, ContactUser contactUser, int registerSource) {
        // Only registerType 1 is recorded, and a later call for the same leId overwrites the
        // stored source.
        if (registerType == 1) {
            registerTypes.put(contactUser.getLeId(), registerSource);
        }
    }

    /**
     * 注册成功，发送统计事件
     */
    public static void reportRegisterEvent(Context context, ContactUser contactUser) {
        if (null == contactUser || null == context) {
            return;
        }
        // The entry is removed before the source is checked, so each recorded registration
        // triggers at most one event. Sources other than 2 and 3 are consumed without any report.
        if (registerTypes.containsKey(contactUser.getLeId())) {
            int registerSource = registerTypes.get(contactUser.getLeId());
            registerTypes.remove(contactUser.getLeId());
            String eventId = "";
            // Source 2 maps to the WeChat register event and source 3 to the Weibo one.
            switch (registerSource) {
                case 2:
                    eventId = "Leke_register_weixin";
                    break;
                case 3:
                    eventId = "Leke_register_weibo";
                    break;
            }
            if (!TextUtils.isEmpty(eventId)) {
                reportEvent(context, eventId);
            }
        }
    }

    /**
     * 按当前角色上报使用次数事件
     */
    public static void onEvent(Context context) {
        IMLoginManager loginService = IMProxy.getInstance().getLoginService();
        if (null != loginService && null != context) {
            ContactUser contactUser = loginService.getLoginInfo();
            if (null != contactUser) {

                RoleInfo role = contactUser.getCurRole();
                long schoolId = contactUser.getSchools().schoolId;

                if (role != null) {

                    String key = "";
                    // Role 100 splits by school: school id -3 uses the school count key, and every
                    // other school id uses the admin school key.
                    if (role.roleId == 100) {

                        if (schoolId == -3) {
                            key = "Leke_school_use_count";
                        } else {
                            //学生
                            key = "Leke_admin_school_use_count";
                        }
                    } else if (role.roleId == 101) {
                        //老师
                        key = "Leke_teacher_use_count";
                    } else if (role.roleId == 102) {
                        //家长
                        key = "Leke_parent_use_count";
                    } else if (role.roleId == 103) {
                        //年级管理老师
                        key = "Leke_teacher_m_use_count";
                    } else if (role.roleId == 104) {
                        //学校管理员
                        key = "Leke_e_admin_use_count";
                    } else if (role.roleId == 105) {
                        //校长
                        key = "Leke_headmaster_use_count";
                    } else if (role.roleId == 109) {
                        //教务主任
                        key = "Leke_e_master_use_count";
                    } else if (role.roleId == 120) {
                        //年级组长
                        key = "Leke_g_leader_use_count";
                    } else if (role.roleId == 121) {
                        //学科组长
                        key = "Leke_s_leader_use_count";
                    } else if (role.roleId == 122) {
                        //教学主管
                        key = "Leke_e_manager_use_count";
                    }

                    // Roles outside the listed ids leave the key empty, and no event is sent for
                    // them.
                    if (!TextUtils.isEmpty(key)) {
                        reportEvent(context, key);
                    }
                }
            }
        }
    }

}
