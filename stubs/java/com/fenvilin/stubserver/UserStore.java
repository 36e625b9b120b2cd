// Stand-in server data (the app's servers cannot be had): the users the stub servers hold, and the tickets they issued.
package com.fenvilin.stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserStore {

    /** The sample user named in the README. */
    public static final String SAMPLE_ACCOUNT = "demo";
    public static final String SAMPLE_PASSWORD = "demo1234";

    public static class User {
        public final long id;
        public final String loginName;
        public final String userName;
        public final String password;
        public final String phone;
        /** Role id (100 student, 101 teacher, 102 parent) and its name. */
        public final long roleId;
        public final String roleName;

        User(long id, String loginName, String userName, String password, String phone, long roleId, String roleName) {
            this.id = id;
            this.loginName = loginName;
            this.userName = userName;
            this.password = password;
            this.phone = phone;
            this.roleId = roleId;
            this.roleName = roleName;
        }

        /** The client may send the password as typed or as its MD5 (hex, any case). */
        public boolean passwordMatches(String given) {
            return given != null && (given.equals(password) || given.equalsIgnoreCase(md5(password)));
        }
    }

    private final Map<String, User> usersByLogin = new ConcurrentHashMap<>();
    private final Map<String, User> usersByTicket = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public UserStore() {
        add(new User(10001, SAMPLE_ACCOUNT, "演示老师", SAMPLE_PASSWORD, "13800000001", 101, "老师"));
        add(new User(10002, "student", "演示学生", "stud1234", "13800000002", 100, "学生"));
        // the head of the school, who approves the sample teacher's forms (OaStore)
        add(new User(10006, "principal", "王校长", "prin1234", "13800000006", 101, "老师"));
    }

    public void add(User user) {
        usersByLogin.put(user.loginName, user);
    }

    /** The user with this login name, or with this user id. */
    public User find(String account) {
        if (account == null) {
            return null;
        }
        User user = usersByLogin.get(account);
        if (user != null) {
            return user;
        }
        for (User candidate : usersByLogin.values()) {
            if (String.valueOf(candidate.id).equals(account)) {
                return candidate;
            }
        }
        return null;
    }

    public Collection<User> all() {
        return usersByLogin.values();
    }

    /** Checks account and password; on success issues a new ticket for the user, else null. */
    public String login(String loginName, String password) {
        User user = find(loginName);
        if (user == null || !user.passwordMatches(password)) {
            return null;
        }
        String ticket = new BigInteger(130, random).toString(32);
        usersByTicket.put(ticket, user);
        return ticket;
    }

    public User byTicket(String ticket) {
        return ticket == null ? null : usersByTicket.get(ticket);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
