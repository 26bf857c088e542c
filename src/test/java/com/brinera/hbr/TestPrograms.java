package com.brinera.hbr;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test support: runs a program's main in its own JVM on this JVM's class path, as a user starts it.
 */
public class TestPrograms
{
  /** The output (standard output and error) of the last run. */
  public static String output;

  /**
   * Runs main with the -D settings (each "name=value") and args in dir (null: this JVM's
   * working directory); fails if it is still running after 120 s. Returns its exit status and
   * keeps its output in output.
   */
  public static int run(Class main, String[] settings, File dir, String... args) throws Exception
  {
    List cmd = new ArrayList();
    cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path"));
    for (int i = 0; i < settings.length; i++)
      cmd.add("-D" + settings[i]);
    cmd.add(main.getName());
    for (int i = 0; i < args.length; i++)
      cmd.add(args[i]);
    File log = new File("target/" + main.getSimpleName() + ".log").getAbsoluteFile();
    log.getParentFile().mkdirs();
    Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
    boolean ended = p.waitFor(120, TimeUnit.SECONDS);
    if (!ended)
      p.destroyForcibly().waitFor();
    output = new String(Files.readAllBytes(log.toPath()), "UTF-8");
    assertTrue("still running after 120 s: " + output, ended);
    return p.exitValue();
  }
}
