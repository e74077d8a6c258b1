/*
 * Builds plug-in jars at test time from the compiled classes of each external DBI sub-package and
 * loads them through a PluginLoader made by newLoader. The first case checks that each jar
 * registers under the ExternalDbi type, that its class was defined by a PluginClassLoader, and
 * that its config panel fills and saves configs. The second case expects nothing to register from
 * a jar without the specification title, a plain text file, or a jar whose main class is absent.
 */
package com.gb.ap4.plugins;

import static org.junit.jupiter.api.Assertions.*;

import com.gb.ap4.plugins.externaldbi.ExternalDbi;
import com.gb.ap4.plugins.externaldbi.mysql.MySqlPluginConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Plug-in jars laid out as the build makes them (plugins/<name>/, manifest with
 * Specification-Title "GB AP Plugin", Implementation-Title, Main-Class) are found and give their
 * config panels.
 */
class PluginLoaderTest {
    /**
     * Entry prefix inside the jar: each class is stored at PKG + sub + "/" + file name, so its
     * path matches its package.
     */
    static final String PKG = "com/gb/ap4/plugins/externaldbi/";
    /**
     * Each pair is a sub-package folder name and a main class name relative to
     * com.gb.ap4.plugins.externaldbi. The first element also names the jar and sets its
     * Implementation-Title.
     */
    static final String[][] PLUGINS = {
        {"mysql", "mysql.MySqlExternalDbi"},
        {"mssql", "mssql.MsSqlExternalDbi"},
        {"mssql2005", "mssql2005.MsSql2005ExternalDbi"},
        {"oracle", "oracle.OracleExternalDbi"},
        {"as400jitney", "as400jitney.As400ExternalDbi"},
    };

    /** A jar holding the classes of one plug-in package, with the given manifest title. */
    static File makeJar(File dir, String sub, String mainClass, String specTitle) throws Exception {
        Manifest mf = new Manifest();
        Attributes a = mf.getMainAttributes();
        a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // A null title leaves the attribute out, which is how the second test builds a jar the
        // loader must skip.
        if (specTitle != null)
            a.put(Attributes.Name.SPECIFICATION_TITLE, specTitle);
        a.put(Attributes.Name.IMPLEMENTATION_TITLE, sub);
        a.put(Attributes.Name.MAIN_CLASS, mainClass);
        File jar = new File(dir, sub + ".jar");
        // Finds the compiled sub-package folder next to ExternalDbi.class. This needs the classes
        // as plain files on disk: a resource inside a jar has a jar: URI, which File rejects.
        Path classes = new File(ExternalDbi.class.getResource("ExternalDbi.class").toURI()).getParentFile().toPath().resolve(sub);
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf)) {
            try (var files = Files.list(classes)) {
                for (Iterator<Path> it = files.iterator(); it.hasNext();) {
                    Path p = it.next();
                    out.putNextEntry(new JarEntry(PKG + sub + "/" + p.getFileName()));
                    out.write(Files.readAllBytes(p));
                    out.closeEntry();
                }
            }
        }
        return jar;
    }

    /**
     * A loader and class loader of its own: the shared ones may already hold what ./plugins or
     * other tests registered (a class is defined once per class loader).
     */
    static PluginLoader newLoader() throws Exception {
        // The shared instance is saved, set to null while the constructor runs, and put back in
        // finally. Other tests therefore keep the instance they had, even if construction throws.
        java.lang.reflect.Field f = PluginClassLoader.class.getDeclaredField("xs_instance");
        f.setAccessible(true);
        Object shared = f.get(null);
        f.set(null, null);
        try {
            var c = PluginLoader.class.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } finally {
            f.set(null, shared);
        }
    }

    @Test
    void pluginJarsLoadWithTheirConfigPanels(@TempDir File tmp) throws Exception {
        PluginLoader pl = newLoader();
        for (String[] p : PLUGINS) {
            File dir = new File(tmp, p[0]);
            dir.mkdirs();
            // Each plug-in gets a folder of its own, as in the plugins/<name>/ layout, and each
            // folder is loaded separately.
            makeJar(dir, p[0], "com.gb.ap4.plugins.externaldbi." + p[1], "GB AP Plugin");
            pl.loadPluginFolder(dir);
        }
        Vector dbis = pl.getPluginsCopyByType(ExternalDbi.MY_TYPE);
        // PLUGINS has five entries, so exactly five DBIs must register; a skipped jar or a
        // duplicate changes the count.
        assertEquals(PLUGINS.length, dbis.size());
        for (Object o : dbis) {
            ExternalDbi dbi = (ExternalDbi) o;
            assertTrue(dbi.getClass().getClassLoader() instanceof PluginClassLoader, "the class comes from the plug-in jar");
            PluginConfigPanel panel = dbi.getConfigPanel();
            assertNotNull(panel, dbi.getName());
            panel.populateData(dbi.getConfig());
            panel.saveData(dbi.getConfig());
        }

        ExternalDbi mysql = (ExternalDbi) dbis.stream().filter(d -> d.getClass().getName().endsWith("MySqlExternalDbi")).findFirst().get();
        MySqlPluginConfig cfg = new MySqlPluginConfig();
        cfg.setHost("dbhost");
        cfg.setPort("3307");
        cfg.setUser("u1");
        cfg.setPassword("p1");
        mysql.getConfigPanel().populateData(cfg);
        // saved starts from the bytes of a default config, so the four values read back can only
        // have come from the panel, which was filled from cfg.
        MySqlPluginConfig saved = new MySqlPluginConfig(new MySqlPluginConfig().getBytes());
        mysql.getConfigPanel().saveData(saved);
        MySqlPluginConfig back = new MySqlPluginConfig(saved.getBytes());
        assertEquals("dbhost", back.getHost());
        assertEquals("3307", back.getPort());
        assertEquals("u1", back.getUser());
        assertEquals("p1", back.getPassword());
    }

    @Test
    void jarsWithoutThePluginManifestAreNotRegistered(@TempDir File tmp) throws Exception {
        PluginLoader pl = newLoader();
        makeJar(tmp, "mysql", "com.gb.ap4.plugins.externaldbi.mysql.MySqlExternalDbi", null);
        new File(tmp, "notes.txt").createNewFile();
        File other = new File(tmp, "x");
        other.mkdirs();
        // a GB jar whose main class is not in it
        makeJar(other, "mysql", "com.gb.ap4.plugins.externaldbi.mysql.NoSuchPlugin", "GB AP Plugin");
        pl.loadPluginFolder(tmp);
        pl.loadPluginFolder(other);
        // Neither the jar without the title nor the one naming a missing class may register
        // anything.
        assertEquals(0, pl.getPluginsCopyByType(ExternalDbi.MY_TYPE).size());
    }
}
