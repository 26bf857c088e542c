package com.brinera.hbr.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinera.hbr.TestRepository;
import com.brinera.hbr.api.thin.HBR;
import com.brinera.hbr.api.thin.HBRServerKey;
import com.brinera.hbr.db.DBRoles;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The thin API's user sync for a planning application of the security stand-in's sample
 * (hbr-css.txt): in HP:Plan1, admin and user1 hold roles directly, analysts (holding user2) is a
 * planner; user3 holds no role there.
 */
public class SyncUsersThinTest
{
  private static final String ADMIN = "native://DN=cn=admin,ou=People,dc=css?USER";
  private static final String USER1 = "native://DN=cn=user1,ou=People,dc=css?USER";
  private static final String USER2 = "native://DN=cn=user2,ou=People,dc=css?USER";
  private static final String ANALYSTS = "native://DN=cn=analysts,ou=Groups,dc=css?GROUP";

  @BeforeClass
  public static void setUp() throws Throwable
  {
    TestRepository.create("hbr_security_thin");
  }

  @Test
  public void syncUsersCachesAPlanningApplicationInAppHbrBinThatALaterStartReads() throws Exception
  {
    File cache = new File("Plan1hbr.bin");
    File later = new File("Plan2hbr.bin");
    cache.delete();
    try {
      HBR hbr = new HBR("localhost", "11333");
      HBRServerKey key = new HBRServerKey("localhost", "Plan1", "Plan1", "user1", USER1, null, 1);
      hbr.init(key);
      assertTrue(hbr.isHBRValid());
      // With no cache file the start syncs and writes one
      assertTrue(cache.exists());
      hbr.syncUsers(key);

      ObjectInputStream in = new ObjectInputStream(new FileInputStream(cache));
      Hashtable[] t = (Hashtable[]) in.readObject();
      in.close();
      // users, groups, groups of each user, groups of each group, roles of each user or group
      assertEquals(new HashSet(Arrays.asList(new String[] { ADMIN, USER1, USER2 })), t[0].keySet());
      assertEquals(Collections.singleton(ANALYSTS), t[1].keySet());
      assertEquals(Collections.singleton(ANALYSTS), t[2].get(USER2));
      assertEquals(Collections.singleton(DBRoles.HP_ROLE_ID_PLANNER), t[4].get(USER2));
      assertEquals(Collections.singleton(DBRoles.HP_ROLE_ID_INTERACTIVE_USER), t[4].get(USER1));

      // A later start of an app reads its readable cache file and does not sync it again
      Files.copy(cache.toPath(), later.toPath(), StandardCopyOption.REPLACE_EXISTING);
      later.setLastModified(1000000000L);
      hbr.init(new HBRServerKey("localhost", "Plan2", "Plan2", "user1", USER1, null, 1));
      assertEquals(1000000000L, later.lastModified());
    } finally {
      cache.delete();
      later.delete();
    }
  }
}
