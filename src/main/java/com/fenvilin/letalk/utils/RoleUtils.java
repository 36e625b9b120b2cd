/*
 * Answers role questions about the logged-in user or about a given list of role-school records.
 * The two no-argument checks read the user from the login manager, reached through IMProxy in one
 * case and through the IMLoginManager singleton in the other. Both treat any missing link as
 * false. isOnlyStudent sorts records into per-role sets of school ids and decides from which sets
 * stay empty.
 */
package com.fenvilin.letalk.utils;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.entity.lesson.RoleInfo;
import com.fenvilin.letalk.http.entity.lesson.RoleSchoolInfo;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 角色工具类,集合着角色判断等方法
 */
public class RoleUtils {

    /**
     * 当前登录用户所在学校的schoolId是否为-3
     */
    public static boolean hasLearnCenterSchool() {


        boolean hasLearnCenter = false;
        IMService imService = IMProxy.getInstance().getIMService();

        // Each link of the service, manager, user and school chain may be null, and any gap yields
        // false.
        if (null != imService) {

            IMLoginManager manager = imService.getUserInfoManager();

            if (null != manager) {

                ContactUser contactUser = manager.getLoginInfo();

                if (null != contactUser && null != contactUser.getSchools()) {

                    if (-3 == contactUser.getSchools().schoolId) {

                        hasLearnCenter = true;
                    }
                }
            }
        }
        return hasLearnCenter;
    }

    /**
     * 当前登录用户是否有老师类角色（101、103、104）
     */
    public static boolean hasTeacherRole() {

        boolean hasRole = false;

        ContactUser contactUser = IMLoginManager.getInstance().getLoginInfo();

        if (null == contactUser) {

            return false;
        }

        List<RoleInfo> roleInfo = contactUser.getRoles();

        // A null or empty role list means the user is never a teacher.
        if (null == roleInfo || roleInfo.isEmpty()) {

            return false;
        }

        for (RoleInfo role : roleInfo) {

            // Roles 101, 103 and 104 count, and the loop stops at the first match.
            if (role.roleId == 101L || role.roleId == 103L || role.roleId == 104L) {

                hasRole = true;
                break;
            }
        }

        return hasRole;
    }

    /**
     * 学员号是否是纯学生
     */
    public static boolean isOnlyStudent(List<RoleSchoolInfo> roleSchoolInfoList, boolean excludeReservedSchool) {


        boolean isOnlyStudent = false;

        Debugger.d("RoleUtils", "isOnlyStudent start;isRuleOutAcme:" + excludeReservedSchool);

        if (null == roleSchoolInfoList || roleSchoolInfoList.size() == 0) {
            Debugger.d("RoleUtils", "isOnlyStudent roleSchoolInfos is empty");
            return false;
        }

        List<Long> schoolIds = new ArrayList<>();

        Map<Integer, Set<Long>> roleSchoolInfoMap = new HashMap<>();
        // Buckets are pre-created for role 102, role 100 and the key 1000, which gathers every
        // other role, so the get calls below never return null.
        roleSchoolInfoMap.put(102,new HashSet<Long>());
        roleSchoolInfoMap.put(100,new HashSet<Long>());
        roleSchoolInfoMap.put(1000,new HashSet<Long>());

        int size = roleSchoolInfoList.size();

        for (int i = 0; i < size; i++) {

            RoleSchoolInfo roleSchoolInfo = roleSchoolInfoList.get(i);

            // With the flag set, a record at school -3 goes only into schoolIds and into none of
            // the role buckets, whatever its role.
            if (excludeReservedSchool && roleSchoolInfo.schoolId == -3L) {

                schoolIds.add(roleSchoolInfo.roleId);

            } else if (roleSchoolInfo.roleId == 100L) {

                if (roleSchoolInfoMap.containsKey(100)){
                    roleSchoolInfoMap.get(100).add( roleSchoolInfo.schoolId);
                }

            } else if (roleSchoolInfo.roleId == 102L) {

                if (roleSchoolInfoMap.containsKey(102)){
                    roleSchoolInfoMap.get(102).add( roleSchoolInfo.schoolId);
                }
            }else {

                if (roleSchoolInfoMap.containsKey(1000)){
                    roleSchoolInfoMap.get(1000).add( roleSchoolInfo.schoolId);
                }
            }
        }

        Set<Long> filterSet = roleSchoolInfoMap.get(102);
        Set<Long> otherSet = roleSchoolInfoMap.get(1000);

        // Any role 102 or other-role record makes the answer false. Otherwise, with the flag set
        // the result is true only when no school -3 record was seen; without the flag it is true
        // when some role 100 record exists. Example: records (100, school 5) and (100, school -3)
        // give false with the flag and true without it.
        if (filterSet.isEmpty() && otherSet.isEmpty()) {

            if (excludeReservedSchool) {

                isOnlyStudent = schoolIds.size() == 0;
            } else {

                isOnlyStudent = roleSchoolInfoMap.get(100).size() > 0;
            }
        }


        return isOnlyStudent;
    }

}
