package com.lanmeno.log.gui.config.api;

import com.lanmeno.log.gui.model.Model;
import com.lanmeno.log.gui.model.PersistentModel;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Application settings kept between runs in a properties file of the user's home directory. Every
 * change is written to the file at once.
 */
public final class Config {

    private static final String LAST_SELECTED_DIR = "LastSelectedDir"; // NOI18N
    private static final Path configDir = Paths.get(System.getProperty("user.home"), ".loganalyzer"); // NOI18N
    private static final Path configFile = configDir.resolve("config.properties"); // NOI18N
    private static final Properties properties = new Properties();
    private static final PropertyChangeSupport pcs = new PropertyChangeSupport(Config.class);

    static {
        if (Files.isReadable(configFile)) {
            try (InputStream in = Files.newInputStream(configFile)) {
                properties.load(in);
            } catch (IOException ex) {
                Logger.getLogger(Config.class.getName()).log(Level.WARNING, null, ex);
            }
        }
    }

    private Config() {
    }

    public static Path getConfigDir() {
        return configDir;
    }

    public static synchronized String getProperty(String key) {
        return properties.getProperty(key);
    }

    /**
     * Returns the default when the key is unset or holds no constant of the enum.
     */
    public static <T extends Enum<T>> T getProperty(String key, T defaultValue) {
        String value = getProperty(key);
        if (value != null) {
            try {
                return Enum.valueOf(defaultValue.getDeclaringClass(), value);
            } catch (IllegalArgumentException ex) {
                // fall back to the default
            }
        }
        return defaultValue;
    }

    public static void setProperty(String key, String value) {
        String old;
        synchronized (Config.class) {
            old = (String) properties.setProperty(key, value);
            store();
        }
        pcs.firePropertyChange(key, old, value);
    }

    public static <T extends Enum<T>> void setProperty(String key, T value) {
        setProperty(key, value.name());
    }

    public static int getIntProperty(String key, int defaultValue) {
        try {
            return Integer.parseInt(getProperty(key));
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static Color getColorProperty(String key, Color defaultValue) {
        try {
            return Color.decode(getProperty(key));
        } catch (NumberFormatException | NullPointerException ex) {
            return defaultValue;
        }
    }

    /**
     * An unset flag is inactive.
     */
    public static boolean isActive(String key) {
        return Boolean.parseBoolean(getProperty(key));
    }

    public static void setActive(String key, boolean active) {
        setProperty(key, Boolean.toString(active));
    }

    public static void addPropertyChangeListener(String key, PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(key, listener);
    }

    public static void removePropertyChangeListener(String key, PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(key, listener);
    }

    public static String getLastSelectedDir() {
        return getProperty(LAST_SELECTED_DIR);
    }

    public static void setLastSelectedDir(String dir) {
        setProperty(LAST_SELECTED_DIR, dir);
    }

    /**
     * Restores the model from its stored value, then stores it whenever the bean property
     * changes.
     */
    public static void bind(Object bean, String beanProperty, PersistentModel model) {
        restore(model);
        ((Component) bean).addPropertyChangeListener(beanProperty, e -> store(model));
    }

    /**
     * Restores the model from its stored value, then stores it on each change of the model.
     */
    public static <T extends PersistentModel & Model> void bind(T model) {
        restore(model);
        model.addChangeListener(e -> store(model));
    }

    /**
     * The model is initialised even when nothing is stored (with null), so it takes its defaults.
     */
    private static void restore(PersistentModel model) {
        try {
            model.initFromExternalString(getProperty(model.getPersistentID()));
        } catch (NumberFormatException ex) {
            // nothing or garbage stored: the model keeps its current state
        }
    }

    private static void store(PersistentModel model) {
        setProperty(model.getPersistentID(), model.toExternalString());
    }

    private static void store() {
        try {
            Files.createDirectories(configDir);
            try (OutputStream out = Files.newOutputStream(configFile)) {
                properties.store(out, null);
            }
        } catch (IOException ex) {
            Logger.getLogger(Config.class.getName()).log(Level.WARNING, null, ex);
        }
    }
}
