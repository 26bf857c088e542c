/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css.impl;

import com.brinera.css.CSSAPIIF;
import com.brinera.css.CSSCircularDependencyException;
import com.brinera.css.CSSDirectoryManagementAPIIF;
import com.brinera.css.CSSEntityAlreadyExistsException;
import com.brinera.css.CSSException;
import com.brinera.css.CSSMigrationAPIIF;
import com.brinera.css.CSSNoProviderException;
import com.brinera.css.CSSSyncEntryIF;
import com.brinera.css.CSSSystem;
import com.brinera.css.CSSUserProvisioningAPIIF;
import com.brinera.css.common.CSSAppEntryIF;
import com.brinera.css.common.CSSEntryIF;
import com.brinera.css.common.CSSGroupIF;
import com.brinera.css.common.CSSNativeGroupIF;
import com.brinera.css.common.CSSNodeIF;
import com.brinera.css.common.CSSNodeImpl;
import com.brinera.css.common.CSSPrincipalIF;
import com.brinera.css.common.CSSRoleInfo;
import com.brinera.css.common.CSSRoleLWIF;
import com.brinera.css.common.CSSUserIF;
import com.brinera.css.common.GroupSearchFilter;
import com.brinera.css.common.UserSearchFilter;
import com.brinera.css.sync.impl.CSSDeletedEntry;
import com.brinera.css.sync.impl.CSSUpdatedEntry;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The directory: users, groups, role grants per application id, kept in memory (changes are not
 * written back). Identities, names and app ids are compared ignoring case.
 * <p>
 * Data file: UTF-8 text, one record a line, fields split by '|', '#' starts a comment line:
 * <pre>
 * user|&lt;identity ending in USER&gt;|&lt;login name&gt;|&lt;password&gt;|&lt;e-mail&gt;|&lt;description&gt;
 * group|&lt;identity ending in GROUP&gt;|&lt;name&gt;|&lt;description&gt;
 * member|&lt;group identity&gt;|&lt;user or group identity&gt;
 * app|&lt;application id&gt;
 * grant|&lt;application id&gt;|&lt;user or group identity&gt;|&lt;short role id, e.g. HBR:0001&gt;
 * moved|&lt;former identity&gt;|&lt;current identity&gt;
 * </pre>
 * An application is known when it has an app or a grant line. Token form:
 * {@code CSS1:<login name>:<issue time in ms>:<hex SHA-256 of "<login name>:<time>:<password>">}.
 */
public class CSSDirectory implements CSSAPIIF, CSSUserProvisioningAPIIF, CSSDirectoryManagementAPIIF, CSSMigrationAPIIF {
    private static final String TOKEN_PREFIX = "CSS1:";

    private final Map<String, UserRec> users = new LinkedHashMap<String, UserRec>();
    private final Map<String, GroupRec> groups = new LinkedHashMap<String, GroupRec>();
    private final Map<String, String> apps = new LinkedHashMap<String, String>();
    /** app key -> (identity key -> role identities) */
    private final Map<String, Map<String, Set<String>>> grants = new LinkedHashMap<String, Map<String, Set<String>>>();
    /** former identity key -> current identity */
    private final Map<String, String> moved = new LinkedHashMap<String, String>();

    private static final class UserRec {
        String identity, login, password, email, description;
    }

    private static final class GroupRec {
        String identity, name, description;
        /** keys of the member users and groups */
        Set<String> members = new LinkedHashSet<String>();
    }

    /** Reads the data file at path, or the sample /hbr-css.txt on the classpath when path is null. */
    public static CSSDirectory load(String path) throws IOException {
        InputStream in = path != null ? new FileInputStream(path) : CSSDirectory.class.getResourceAsStream("/hbr-css.txt");
        if (in == null) {
            throw new IOException("not found");
        }
        CSSDirectory d = new CSSDirectory();
        List<String[]> links = new ArrayList<String[]>();
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            String line;
            int n = 0;
            while ((line = r.readLine()) != null) {
                n++;
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", -1);
                for (int i = 0; i < f.length; i++) {
                    f[i] = f[i].trim();
                }
                String kind = f[0];
                if (kind.equals("user") && f.length >= 4 && f[1].endsWith("USER")) {
                    UserRec u = new UserRec();
                    u.identity = f[1];
                    u.login = f[2];
                    u.password = f[3];
                    u.email = f.length > 4 ? f[4] : "";
                    u.description = f.length > 5 ? f[5] : "";
                    d.users.put(key(u.identity), u);
                } else if (kind.equals("group") && f.length >= 3 && f[1].endsWith("GROUP")) {
                    GroupRec g = new GroupRec();
                    g.identity = f[1];
                    g.name = f[2];
                    g.description = f.length > 3 ? f[3] : "";
                    d.groups.put(key(g.identity), g);
                } else if (kind.equals("app") && f.length == 2) {
                    d.apps.put(key(f[1]), f[1]);
                } else if ((kind.equals("member") && f.length == 3) || (kind.equals("grant") && f.length == 4)) {
                    links.add(new String[] { String.valueOf(n), kind, f[1], f[2], kind.equals("grant") ? f[3] : null });
                } else if (kind.equals("moved") && f.length == 3) {
                    d.moved.put(key(f[1]), f[2]);
                } else {
                    throw new IOException("line " + n + ": not a valid record: " + line);
                }
            }
        } finally {
            r.close();
        }
        // Members and grants may name entries defined further down, so they are applied last.
        for (String[] l : links) {
            if (l[1].equals("member")) {
                GroupRec g = d.groups.get(key(l[2]));
                if (g == null || !d.exists(l[3])) {
                    throw new IOException("line " + l[0] + ": unknown group or member");
                }
                g.members.add(key(l[3]));
            } else {
                if (!d.exists(l[3])) {
                    throw new IOException("line " + l[0] + ": unknown user or group " + l[3]);
                }
                d.grant(l[2], l[3], roleIdentity(l[4]));
            }
        }
        return d;
    }

    /**
     * The full role identity the server registered for a short role id (its public static
     * HBR_ROLE_ID_* and HP_ROLE_ID_* constants in com.brinera.hbr.db.DBRoles, matched on
     * "cn=&lt;short id&gt;,"); the id as given when none matches.
     */
    private static String roleIdentity(String shortId) {
        try {
            for (Field f : Class.forName("com.brinera.hbr.db.DBRoles").getFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class
                        && (f.getName().startsWith("HBR_ROLE_ID_") || f.getName().startsWith("HP_ROLE_ID_"))
                        && ((String) f.get(null)).contains("cn=" + shortId + ",")) {
                    return (String) f.get(null);
                }
            }
        } catch (ReflectiveOperationException e) {
            // not in this class path: the short id stays
        }
        return shortId;
    }

    private static String key(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    private boolean exists(String identity) {
        return users.containsKey(key(identity)) || groups.containsKey(key(identity));
    }

    private void grant(String appId, String identity, String role) {
        if (!apps.containsKey(key(appId))) {
            apps.put(key(appId), appId);
        }
        Map<String, Set<String>> app = grants.get(key(appId));
        if (app == null) {
            grants.put(key(appId), app = new LinkedHashMap<String, Set<String>>());
        }
        Set<String> roles = app.get(key(identity));
        if (roles == null) {
            app.put(key(identity), roles = new LinkedHashSet<String>());
        }
        roles.add(role);
    }

    private static boolean matches(String pattern, String value) {
        if (pattern == null) {
            return true;
        }
        StringBuilder re = new StringBuilder();
        String[] parts = pattern.split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                re.append(".*");
            }
            if (parts[i].length() > 0) {
                re.append(Pattern.quote(parts[i]));
            }
        }
        return value != null && Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
    }

    private UserRec userByLogin(String login) {
        for (UserRec u : users.values()) {
            if (u.login.equalsIgnoreCase(login)) {
                return u;
            }
        }
        return null;
    }

    private GroupRec groupByName(String name) {
        for (GroupRec g : groups.values()) {
            if (g.name.equalsIgnoreCase(name)) {
                return g;
            }
        }
        return null;
    }

    /** Key of the user or group with this identity, else with this login or group name; null if none. */
    private String resolve(String idOrName) {
        if (idOrName == null) {
            return null;
        }
        if (exists(idOrName)) {
            return key(idOrName);
        }
        UserRec u = userByLogin(idOrName);
        if (u != null) {
            return key(u.identity);
        }
        GroupRec g = groupByName(idOrName);
        return g == null ? null : key(g.identity);
    }

    /** Keys of the groups holding the entry: direct parents, or all ancestors. */
    private Set<String> parents(String k, boolean allLevels) {
        Set<String> out = new LinkedHashSet<String>();
        List<String> todo = new ArrayList<String>();
        todo.add(k);
        while (!todo.isEmpty()) {
            String c = todo.remove(0);
            for (Map.Entry<String, GroupRec> e : groups.entrySet()) {
                if (e.getValue().members.contains(c) && out.add(e.getKey()) && allLevels) {
                    todo.add(e.getKey());
                }
            }
        }
        return out;
    }

    /** Keys of the members of a group at any depth. */
    private Set<String> descendants(String k) {
        Set<String> out = new LinkedHashSet<String>();
        List<String> todo = new ArrayList<String>();
        todo.add(k);
        while (!todo.isEmpty()) {
            GroupRec g = groups.get(todo.remove(0));
            if (g != null) {
                for (String m : g.members) {
                    if (out.add(m)) {
                        todo.add(m);
                    }
                }
            }
        }
        return out;
    }

    private String identity(String k) {
        UserRec u = users.get(k);
        return u != null ? u.identity : groups.get(k).identity;
    }

    private String[] identities(Collection<String> keys) {
        List<String> out = new ArrayList<String>();
        for (String k : keys) {
            out.add(identity(k));
        }
        return out.toArray(new String[0]);
    }

    private Set<String> roles(String k, String appId, boolean inherited) {
        Set<String> out = new LinkedHashSet<String>();
        Map<String, Set<String>> app = grants.get(key(appId));
        if (app != null && k != null) {
            if (app.containsKey(k)) {
                out.addAll(app.get(k));
            }
            if (inherited) {
                for (String p : parents(k, true)) {
                    if (app.containsKey(p)) {
                        out.addAll(app.get(p));
                    }
                }
            }
        }
        return out;
    }

    /** Keys of the entries granted a role in the app, and with inherited also the members of granted groups. */
    private Set<String> provisioned(String appId, boolean inherited) {
        Set<String> out = new LinkedHashSet<String>();
        Map<String, Set<String>> app = grants.get(key(appId));
        if (app != null) {
            for (String k : app.keySet()) {
                out.add(k);
                if (inherited) {
                    out.addAll(descendants(k));
                }
            }
        }
        return out;
    }

    private User user(UserRec u, String token) {
        return u == null ? null : new User(u.identity, u.login, u.email, u.description, token);
    }

    private Group group(GroupRec g) {
        return g == null ? null : new Group(g.identity, g.name, g.description);
    }

    // ---- CSSAPIIF

    public synchronized CSSUserIF authenticate(Map credentials) throws CSSException {
        String token = null, login = null, password = null;
        if (credentials != null) {
            for (Object o : credentials.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                String k = String.valueOf(e.getKey());
                k = k.substring(k.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
                String v = e.getValue() == null ? null : String.valueOf(e.getValue());
                if (k.equals("token")) {
                    token = v;
                } else if (k.equals("username")) {
                    login = v;
                } else if (k.equals("password")) {
                    password = v;
                }
            }
        }
        if (token != null) {
            UserRec u = checkToken(token);
            if (u == null) {
                throw new CSSException("Invalid token");
            }
            return user(u, token);
        }
        if (login != null) {
            UserRec u = userByLogin(login);
            if (u == null || !u.password.equals(password)) {
                throw new CSSException("Invalid user name or password");
            }
            String time = String.valueOf(System.currentTimeMillis());
            return user(u, TOKEN_PREFIX + u.login + ":" + time + ":" + sign(u.login, time, u.password));
        }
        throw new CSSException("No credentials given");
    }

    private UserRec checkToken(String token) {
        if (!token.startsWith(TOKEN_PREFIX)) {
            return null;
        }
        int s = token.lastIndexOf(':');
        int t = token.lastIndexOf(':', s - 1);
        if (t < TOKEN_PREFIX.length()) {
            return null;
        }
        String login = token.substring(TOKEN_PREFIX.length(), t);
        String time = token.substring(t + 1, s);
        UserRec u = userByLogin(login);
        return u != null && u.login.equals(login) && sign(login, time, u.password).equals(token.substring(s + 1)) ? u : null;
    }

    private static String sign(String login, String time, String password) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest((login + ":" + time + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public CSSUserProvisioningAPIIF getUserProvisioningAPI(Map context) {
        return this;
    }

    public CSSDirectoryManagementAPIIF getDirectoryManagementAPI(Map context) {
        return this;
    }

    public CSSMigrationAPIIF getMigrationAPI(Map context) {
        return this;
    }

    public synchronized CSSUserIF getUserByIdentity(Map context, String identity) {
        return user(users.get(key(identity)), null);
    }

    public synchronized CSSGroupIF getGroupByIdentity(Map context, String identity) {
        return group(groups.get(key(identity)));
    }

    public synchronized CSSUserIF[] getUsers(Map context, String namePattern) {
        List<CSSUserIF> out = new ArrayList<CSSUserIF>();
        for (UserRec u : users.values()) {
            if (matches(namePattern, u.login)) {
                out.add(user(u, null));
            }
        }
        return out.toArray(new CSSUserIF[0]);
    }

    public synchronized CSSGroupIF[] getGroups(Map context, String namePattern) {
        List<CSSGroupIF> out = new ArrayList<CSSGroupIF>();
        for (GroupRec g : groups.values()) {
            if (matches(namePattern, g.name)) {
                out.add(group(g));
            }
        }
        return out.toArray(new CSSGroupIF[0]);
    }

    /** Direct members of a group as nodes; null for anything else or an empty group. */
    public synchronized CSSNodeIF[] getMemberNodes(String groupIdentity) {
        GroupRec g = groups.get(key(groupIdentity));
        if (g == null || g.members.isEmpty()) {
            return null;
        }
        List<CSSNodeIF> out = new ArrayList<CSSNodeIF>();
        for (String m : g.members) {
            UserRec u = users.get(m);
            GroupRec c = groups.get(m);
            CSSNodeImpl node = new CSSNodeImpl(u != null ? u.identity : c.identity);
            node.setName(u != null ? u.login : c.name);
            node.setEmailAddress(u != null ? u.email : "");
            node.setDescription(u != null ? u.description : c.description);
            node.setType(u != null ? "USER" : "GROUP");
            out.add(node);
        }
        return out.toArray(new CSSNodeIF[0]);
    }

    // ---- CSSUserProvisioningAPIIF

    public synchronized String[] getRolesForUserInApplication(Map context, CSSPrincipalIF principal, String userIdentity,
            String appId, boolean inherited) {
        String k = key(userIdentity);
        return roles(users.containsKey(k) ? k : null, appId, inherited).toArray(new String[0]);
    }

    public synchronized String[] getRolesForGroupInApplication(Map context, CSSPrincipalIF principal, String groupIdentity,
            String appId, boolean inherited) {
        String k = key(groupIdentity);
        return roles(groups.containsKey(k) ? k : null, appId, inherited).toArray(new String[0]);
    }

    public synchronized void setRolesList(Map context, CSSPrincipalIF principal, String identity, String[] roles, String appId,
            boolean replace) throws CSSException {
        String k = resolve(identity);
        if (k == null || appId == null) {
            throw new CSSNoProviderException("No user or group " + identity);
        }
        String id = identity(k);
        Map<String, Set<String>> app = grants.get(key(appId));
        if (replace && app != null) {
            app.remove(k);
        }
        if (roles != null) {
            for (String role : roles) {
                if (role != null) {
                    grant(appId, id, role);
                }
            }
        }
    }

    public synchronized CSSUserIF[] getAllProvisionedUsersInApp(Map context, CSSPrincipalIF principal, String nameFilter,
            String accessType, String appId) {
        List<CSSUserIF> out = new ArrayList<CSSUserIF>();
        for (String k : provisioned(appId, true)) {
            UserRec u = users.get(k);
            if (u != null && matches(nameFilter, u.login)) {
                out.add(user(u, null));
            }
        }
        return out.toArray(new CSSUserIF[0]);
    }

    public synchronized CSSAppEntryIF[] getRolesListForEntry(Map context, CSSPrincipalIF principal, String search,
            String[] appIds, boolean inherited) {
        return appEntries(search != null && search.endsWith(".all") ? null : new String[] { search }, appIds, inherited);
    }

    public synchronized CSSAppEntryIF[] getRolesListForEntries(Map context, CSSPrincipalIF principal, String[] identities,
            String[] appIds, boolean inherited) {
        return appEntries(identities == null ? new String[0] : identities, appIds, inherited);
    }

    /** ids null means every entry provisioned in the app; given ids are listed when they exist, with or without roles. */
    private CSSAppEntryIF[] appEntries(String[] ids, String[] appIds, boolean inherited) {
        List<CSSAppEntryIF> out = new ArrayList<CSSAppEntryIF>();
        for (int i = 0; appIds != null && i < appIds.length; i++) {
            String appId = apps.get(key(appIds[i]));
            List<CSSEntryIF> entries = new ArrayList<CSSEntryIF>();
            if (appId != null) {
                Collection<String> keys = new LinkedHashSet<String>();
                if (ids == null) {
                    keys = provisioned(appId, inherited);
                } else {
                    for (String id : ids) {
                        if (exists(id)) {
                            keys.add(key(id));
                        }
                    }
                }
                for (String k : keys) {
                    UserRec u = users.get(k);
                    GroupRec g = groups.get(k);
                    entries.add(u != null ? new Entry(u.identity, u.login, "USER", u.email, u.description, roles(k, appId, inherited))
                            : new Entry(g.identity, g.name, "GROUP", "", g.description, roles(k, appId, inherited)));
                }
            }
            out.add(new AppEntry(appId, entries.toArray(new CSSEntryIF[0])));
        }
        return out.toArray(new CSSAppEntryIF[0]);
    }

    /** Keys of the entries of the given type holding one of the roles (any role when none are given) in an app. */
    private Set<String> withRoles(CSSRoleInfo[] roleInfos, Map<String, ?> type) {
        Set<String> out = new LinkedHashSet<String>();
        for (int i = 0; roleInfos != null && i < roleInfos.length; i++) {
            String appId = roleInfos[i].getAppId();
            String[] wanted = roleInfos[i].getRoleIdentities();
            for (String k : provisioned(appId, true)) {
                Set<String> held = roles(k, appId, true);
                if (type.containsKey(k) && (wanted == null || wanted.length == 0 || !Collections.disjoint(held, Arrays.asList(wanted)))) {
                    out.add(k);
                }
            }
        }
        return out;
    }

    public synchronized CSSUserIF[] getAllProvisionedUsersInApps(Map context, CSSPrincipalIF principal, UserSearchFilter filter,
            CSSRoleInfo[] roleInfos, String accessType) {
        List<CSSUserIF> out = new ArrayList<CSSUserIF>();
        for (String k : withRoles(roleInfos, users)) {
            UserRec u = users.get(k);
            if (filter == null || matches(filter.getPattern(), u.login)) {
                out.add(user(u, null));
            }
        }
        return out.toArray(new CSSUserIF[0]);
    }

    public synchronized CSSGroupIF[] getAllProvisionedGroupsInApps(Map context, CSSPrincipalIF principal, GroupSearchFilter filter,
            CSSRoleInfo[] roleInfos, String accessType) {
        List<CSSGroupIF> out = new ArrayList<CSSGroupIF>();
        for (String k : withRoles(roleInfos, groups)) {
            GroupRec g = groups.get(k);
            if (filter == null || matches(filter.getPattern(), g.name)) {
                out.add(group(g));
            }
        }
        return out.toArray(new CSSGroupIF[0]);
    }

    // ---- CSSDirectoryManagementAPIIF

    public CSSNativeGroupIF getNativeGroupInstance(Map context, CSSPrincipalIF principal) {
        return new NativeGroup(null, null);
    }

    public synchronized void addNativeGroup(Map context, CSSPrincipalIF principal, CSSNativeGroupIF group) throws CSSException {
        NativeGroup ng = (NativeGroup) group;
        if (ng == null || ng.name == null || ng.name.length() == 0) {
            throw new CSSException("The group has no name");
        }
        String identity = "native://DN=cn=" + ng.name + ",ou=Groups,dc=css?GROUP";
        if (groupByName(ng.name) != null || exists(identity)) {
            throw new CSSEntityAlreadyExistsException("Group " + ng.name + " already exists");
        }
        Set<String> members = members(ng, null);
        GroupRec g = new GroupRec();
        g.identity = identity;
        g.name = ng.name;
        g.description = "";
        g.members = members;
        groups.put(key(identity), g);
    }

    public synchronized CSSNativeGroupIF getNativeGroupByIdentity(Map context, CSSPrincipalIF principal, String identity)
            throws CSSException {
        GroupRec g = groups.get(key(identity));
        if (g == null) {
            g = groupByName(identity);
        }
        if (g == null) {
            throw new CSSNoProviderException("No group " + identity);
        }
        NativeGroup ng = new NativeGroup(g.identity, g.name);
        for (String m : g.members) {
            (users.containsKey(m) ? ng.users : ng.groups).add(identity(m));
        }
        return ng;
    }

    public synchronized void updateNativeGroup(Map context, CSSPrincipalIF principal, CSSNativeGroupIF group) throws CSSException {
        NativeGroup ng = (NativeGroup) group;
        GroupRec g = ng == null ? null : groups.get(key(ng.identity));
        if (g == null) {
            throw new CSSNoProviderException("No such group");
        }
        GroupRec other = ng.name == null ? null : groupByName(ng.name);
        if (other != null && other != g) {
            throw new CSSEntityAlreadyExistsException("Group " + ng.name + " already exists");
        }
        Set<String> members = members(ng, key(g.identity));
        if (ng.name != null) {
            g.name = ng.name;
        }
        g.members = members;
    }

    /** Resolves a native group's lists to member keys; a child group may not be or hold the group itself. */
    private Set<String> members(NativeGroup ng, String self) throws CSSException {
        Set<String> out = new LinkedHashSet<String>();
        for (String u : ng.users) {
            UserRec r = users.get(key(u));
            if (r == null) {
                r = userByLogin(u);
            }
            if (r == null) {
                throw new CSSNoProviderException("No user " + u);
            }
            out.add(key(r.identity));
        }
        for (String c : ng.groups) {
            GroupRec r = groups.get(key(c));
            if (r == null) {
                r = groupByName(c);
            }
            if (r == null) {
                throw new CSSNoProviderException("No group " + c);
            }
            String k = key(r.identity);
            if (self != null && (k.equals(self) || descendants(k).contains(self))) {
                throw new CSSCircularDependencyException("Group " + r.name + " holds this group");
            }
            out.add(k);
        }
        return out;
    }

    // ---- CSSMigrationAPIIF

    public synchronized boolean isMigrationRequired() {
        return !moved.isEmpty();
    }

    public synchronized CSSSyncEntryIF validateIdentities(String[] identities) {
        final List<Object> updated = new ArrayList<Object>();
        final List<Object> deleted = new ArrayList<Object>();
        for (int i = 0; identities != null && i < identities.length; i++) {
            String id = identities[i];
            if (id == null || !(id.endsWith("USER") || id.endsWith("GROUP")) || exists(id)) {
                continue;
            }
            // Follows a chain of moves to the identity held now.
            String now = moved.get(key(id));
            for (int hops = 0; now != null && !exists(now) && hops < moved.size(); hops++) {
                now = moved.get(key(now));
            }
            if (now != null && exists(now)) {
                updated.add(new CSSUpdatedEntry(id, identity(key(now))));
            } else {
                deleted.add(new CSSDeletedEntry(id));
            }
        }
        return new CSSSyncEntryIF() {
            public List getUpdatedEntries() {
                return updated;
            }

            public List getDeletedEntries() {
                return deleted;
            }
        };
    }

    // ---- value objects

    /** A user as handed out; it is its own principal. */
    static final class User implements CSSUserIF, CSSPrincipalIF, Serializable {
        private static final long serialVersionUID = 1L;
        private final String identity, login, email, description, token;

        User(String identity, String login, String email, String description, String token) {
            this.identity = identity;
            this.login = login;
            this.email = email;
            this.description = description;
            this.token = token;
        }

        public String getIdentity() {
            return identity;
        }

        public String getLoginName() {
            return login;
        }

        public String getName() {
            return login;
        }

        public CSSPrincipalIF getPrincipal() {
            return this;
        }

        public String[] getGroupsList(CSSPrincipalIF principal, boolean allLevels) {
            return directory().groupsOf(identity, allLevels);
        }

        public String[] getEmailAddress() {
            return email == null || email.length() == 0 ? new String[0] : new String[] { email };
        }

        public String getDescription() {
            return description;
        }

        public String getToken() {
            return token;
        }
    }

    static final class Group implements CSSGroupIF, Serializable {
        private static final long serialVersionUID = 1L;
        private final String identity, name, description;

        Group(String identity, String name, String description) {
            this.identity = identity;
            this.name = name;
            this.description = description;
        }

        public String getName() {
            return name;
        }

        public String getIdentity() {
            return identity;
        }

        public String getDescription() {
            return description;
        }

        public String[] getGroupList(CSSPrincipalIF principal, boolean allLevels) {
            return directory().groupsOf(identity, allLevels);
        }
    }

    private static CSSDirectory directory() {
        return (CSSDirectory) CSSSystem.getInstance().getCSSAPI();
    }

    synchronized String[] groupsOf(String identity, boolean allLevels) {
        return identities(parents(key(identity), allLevels));
    }

    static final class Entry implements CSSEntryIF {
        private final String identity, name, type, email, description;
        private final CSSRoleLWIF[] roles;

        Entry(String identity, String name, String type, String email, String description, Set<String> roleIds) {
            this.identity = identity;
            this.name = name;
            this.type = type;
            this.email = email;
            this.description = description;
            List<CSSRoleLWIF> list = new ArrayList<CSSRoleLWIF>();
            for (final String r : roleIds) {
                list.add(new CSSRoleLWIF() {
                    public String getRoleIdentity() {
                        return r;
                    }
                });
            }
            this.roles = list.toArray(new CSSRoleLWIF[0]);
        }

        public String getEntryIdentity() {
            return identity;
        }

        public String getEntryName() {
            return name;
        }

        public String getEntryType() {
            return type;
        }

        public String getEmail() {
            return email;
        }

        public String getDescription() {
            return description;
        }

        public CSSRoleLWIF[] getRoles() {
            return roles;
        }
    }

    static final class AppEntry implements CSSAppEntryIF {
        private final String appId;
        private final CSSEntryIF[] entries;

        AppEntry(String appId, CSSEntryIF[] entries) {
            this.appId = appId;
            this.entries = entries;
        }

        public String getAppId() {
            return appId;
        }

        public CSSEntryIF[] getEntries() {
            return entries;
        }
    }

    /** A group being built or changed; lists hold identities or names. */
    static final class NativeGroup implements CSSNativeGroupIF {
        private final String identity;
        private String name;
        private final List<String> groups = new ArrayList<String>();
        private final List<String> users = new ArrayList<String>();

        NativeGroup(String identity, String name) {
            this.identity = identity;
            this.name = name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setGroupList(String[] list, boolean replace) {
            set(groups, list, replace);
        }

        public void setUserList(String[] list, boolean replace) {
            set(users, list, replace);
        }

        private static void set(List<String> to, String[] list, boolean replace) {
            if (replace) {
                to.clear();
            }
            if (list != null) {
                for (String s : list) {
                    if (s != null && !to.contains(s)) {
                        to.add(s);
                    }
                }
            }
        }
    }
}
