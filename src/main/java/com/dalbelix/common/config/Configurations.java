package com.dalbelix.common.config;

import com.dalbelix.common.Option;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.HierarchicalINIConfiguration;

/**
 * Tools associated with configuration sub-system.
 */
public final class Configurations
{
    private Configurations() { }

    /**
     * Fallback directories used when a location's environment variable is unset.
     */
    private static final Map<String, String> _defaultMap = 
        new LinkedHashMap<String, String>();

    static
    {
        // Only LB_DEPLOYMENT_HOME has a fallback, and only when HOME is set.
        String homeVal = System.getenv("HOME");
        if(homeVal != null)
            _defaultMap.put(
                "LB_DEPLOYMENT_HOME", 
                homeVal + File.separator + "lb_deployment");
    }

    /**
     * Parse a section-structured configuration file found in a lb_deployment
     * or dalbelix-x.y.z directory. The deployment home is expected to be
     * found in the environment or at "$HOME/lb_deployment".
     *
     * @param configFileName relative to "<deployment home>/config/"
     */
    public static Option<Configuration> loadConfiguration(String configFileName)
    {
        // Later locations overlay earlier ones, so LB_DEPLOYMENT_HOME values override
        // DALBELIX_HOME values.
        return 
            loadConfiguration(
                configFileName, 
                "DALBELIX_HOME", "LB_DEPLOYMENT_HOME");
    }

    /**
     * Parse a section-structured configuration file found in one or more config
     * directories.
     *
     * @param configFileName relative to "<deployment home>/config/"
     */
    public static Option<Configuration>
    loadConfiguration(
        String configFileName,
        String... locations)
    {
        assert configFileName != null;
        assert configFileName.length() > 0;
        assert locations != null;

        LayeredConfiguration config = LayeredConfiguration.empty();

        for(String location : locations)
        {
            String loc;
            // The environment variable wins over the default; a location with neither is skipped.
            String envVal = System.getenv(location);
            if(envVal != null)
                loc = envVal;
            else if(_defaultMap.containsKey(location))
                loc = _defaultMap.get(location);
            else
                continue;

            config =
                loadConfigFile(config, 
                               loc, 
                               configFileName);
        }

        // overlay always builds a new object, so any file found, even an empty one, breaks
        // identity with the empty instance and gives some.
        if(config != LayeredConfiguration.empty())
            return Option.some(config);
        else
            return Option.none();
    }

    private 
    static LayeredConfiguration 
    loadConfigFile(LayeredConfiguration initial,
                   String dir,
                   String configFileName)
    {
        assert initial != null;
        assert dir != null;
        assert configFileName != null;

        // Example: dir "/opt/lb" and "x.config" give "/opt/lb/config/x.config". A missing file is
        // skipped without error.
        File configFile = new File(new File(dir, "config"), configFileName);
        if(configFile.exists()) {
            try {
                return
                    initial
                    .overlay(
                        LayeredConfiguration
                        .newInstance(
                            new HierarchicalINIConfiguration(configFile)));
            } catch(ConfigurationException ce) {
                // Unreadable files leave the configuration unchanged.
            }
        }
        return initial;
    }
}
