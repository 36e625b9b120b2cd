/*
 * Chooses the name to show for a contact or group member. Most methods prefer a remark the user
 * has set over the real name, consult IMContactManager's cached contact when the passed entity has
 * no remark, and return an empty string rather than null when nothing is found. It also maps a
 * contact's sex to an avatar drawable and tests two role lists for a shared school.
 */
package com.fenvilin.letalk.utils;

import android.text.TextUtils;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.entity.lesson.RoleSchoolInfo;
import com.fenvilin.letalk.imservice.manager.IMContactManager;

import java.util.List;

public class UserNameUtils {
  /**
   * 得到用户在不同场景的名称（备注 > 姓名）
   */
  public static String getDisplayName(ContactEntity contact) {
    if (contact ==null)
    {
      return "";
    }
    if (!TextUtils.isEmpty(contact.getRemark())) {
      return contact.getRemark();
    }

    // 备注名为空，去查缓存(查不到显示姓名)
    ContactEntity entity = IMContactManager.getInstance().getCachedUser(contact.getPeerId());
    if (entity != null && !TextUtils.isEmpty(entity.getRemark())) {
      contact.setRemark(entity.getRemark());
      return entity.getRemark();
    }

    if (!TextUtils.isEmpty(contact.getRealName())) {
      return contact.getRealName();
    }

    return "";
  }

  /**
   * isRemark 为 true 时按 getDisplayName 取名，否则只取姓名
   */
  public static String getDisplayNameOrRealName(ContactEntity contact, boolean isRemark) {
    if (contact ==null)
    {
      return "";
    }
   // When isRemark is false, the remark and the cache are ignored, so a contact that has only a
   // remark yields an empty string.
   if (isRemark)
   {
     return getDisplayName(contact);
   }else
   {
     if (!TextUtils.isEmpty(contact.getRealName())) {
       return contact.getRealName();
     }
   }
    return "";
  }




  /**
   * 得到用户在不同场景的名称（备注 > 姓名）
   */
  public static String getShownName(ContactEntity contact) {
    if (contact ==null)
    {
      return "";
    }
    if (!TextUtils.isEmpty(contact.getRemark())) {
      return contact.getRemark();
    }

    // 备注名为空，去查联系人缓存(查不到显示姓名)
    ContactEntity tempContact = IMContactManager.getInstance().getCachedUser(contact.getPeerId());
    if (tempContact != null && !TextUtils.isEmpty(tempContact.getRemark())) {
      contact.setRemark(tempContact.getRemark());
      return tempContact.getRemark();
    }

    if (!TextUtils.isEmpty(contact.getRealName())) {
      return contact.getRealName();
    }
    return "";
  }

  public static String getUserDetailName(UserDetail detail) {
    if (detail ==null)
    {
      return "";
    }
    // Reads the public fields directly: remark first, then userName, else an empty string.
    if (!TextUtils.isEmpty(detail.remark)) {
      return detail.remark;
    }
    if (!TextUtils.isEmpty(detail.userName)) {
      return detail.userName;
    }
    return "";
  }

  public static String getGroupDisplayName(GroupMemberEntity member, ContactEntity userEntity) {
    // The order is contact remark, then the member's group remark, then getDisplayName on the
    // contact, which consults the cache and the real name. With a null member it goes straight to
    // getDisplayName, which returns an empty string for a null contact.
    if (member == null) {
      return getDisplayName(userEntity);
    }

    if (userEntity != null) {
      if (!TextUtils.isEmpty(userEntity.getRemark())) {
        return userEntity.getRemark();
      } else if (!TextUtils.isEmpty(member.getRemark())) {
        return member.getRemark();
      }
    }
    if (!TextUtils.isEmpty(member.getRemark())) {
      return member.getRemark();
    }
    return getDisplayName(userEntity);
  }

  /**
   * 优先显示联系人备注，其次群成员备注
   */
  public static String getRemarkFromEither(GroupMemberEntity member, ContactEntity userEntity) {
    // Either argument may be null; the result is an empty string when neither has a remark.
    if (userEntity != null && !TextUtils.isEmpty(userEntity.getRemark())) {
      return userEntity.getRemark();
    }
    if (member != null && !TextUtils.isEmpty(member.getRemark()))
      return member.getRemark();

    return "";
  }

  /**
   * 根据id 获取备注
   */
  public static String getRemarkByPeerId(long userId) {
    // Returns null rather than an empty string when the user is not cached or has no remark, so
    // callers must check for null.
    ContactEntity userEntity = IMContactManager.getInstance().getCachedUser(userId);
    if (userEntity != null && !TextUtils.isEmpty(userEntity.getRemark())) {
      return userEntity.getRemark();
    }
    return null;
  }

  //拼接备注和姓名
  public static String getRemarkAndRealName(ContactEntity contact) {
    // Remark and real name are joined with no separator, so remark "Tom" and real name "Li" give
    // "TomLi". contact must not be null.
    StringBuilder builder= new  StringBuilder();
    if( !TextUtils.isEmpty(contact.getRemark())) {
      builder. append(contact.getRemark());
    }
    if( !TextUtils.isEmpty(contact.getRealName())) {
      builder. append(contact.getRealName());
    }
    return builder.toString();
  }

  public static int getSexAvatarRes(ContactEntity entity) {
    // Any sex other than 1 or 2, or a null entity or sex, keeps the default drawable. The null
    // check comes first because comparing the Integer with == 1 unboxes it.
    int res = R.drawable.letalk_avatar_sex_default;
    if(entity!=null && entity.getSex()!=null) {
      if (entity.getSex() == 1) {
        res = R.drawable.letalk_avatar_sex_male;
      } else if (entity.getSex() == 2) {
        res = R.drawable.letalk_avatar_sex_female;
      }
    }
    return res;
  }

  public static boolean hasCommonSchool(List<RoleSchoolInfo> mySchoolList, List<RoleSchoolInfo> otherSchoolList) {
    if(mySchoolList == null || otherSchoolList == null) {
      return false;
    }
    if(mySchoolList.size() == 0 || otherSchoolList.size() == 0) {
      return false;
    }
    // Compares every pair, so the cost grows with the product of the two list sizes. A schoolId of
    // 0 never counts as shared, even when both lists contain it.
    for(RoleSchoolInfo myInfo : mySchoolList) {
      for(RoleSchoolInfo otherInfo : otherSchoolList) {
        if(myInfo.schoolId == otherInfo.schoolId) {
          if(myInfo.schoolId != 0) {
            return true;
          }
        }
      }
    }
    return false;
  }
}
