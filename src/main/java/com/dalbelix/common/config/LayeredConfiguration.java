package com.dalbelix.common.config;

import com.dalbelix.common.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.configuration.HierarchicalINIConfiguration;
import org.apache.commons.configuration.SubnodeConfiguration;

/** A layered, immutable configuration. */
public class LayeredConfiguration
implements Configuration
{
    /** Decorates a name/value pair in a layered configuration. */
    private static class Entry<V>
    implements Configuration.Entry<V>
    {
        /**
         * Equality and hash both delegate to the wrapped map entry, so they agree with each other.
         */
        private final Map.Entry<String, V> _entry;

        private Entry(Map.Entry<String, V> entry)
        {
            assert entry != null;
            _entry = entry;
        }

        @Override
        public String getName()
        {
            return _entry.getKey();
        }

        @Override
        public V getValue()
        {
            return _entry.getValue();
        }

        @Override
        public boolean equals(Object o)
        {
            // Only another LayeredConfiguration.Entry can be equal, never another implementation
            // of Configuration.Entry.
            if(o instanceof LayeredConfiguration.Entry)
            {
                LayeredConfiguration.Entry<?> entry = 
                    (LayeredConfiguration.Entry<?>)o;

                return _entry.equals(entry._entry);
            }
            else return false;
        }

        @Override
        public int hashCode()
        {
            return _entry.hashCode();
        }
    }

    private final Map<String, LayeredConfiguration> _sections;
    private final Map<String, String> _fields;

    /**
     * Constructor for immutable configuration.
     *
     * @param sections a map of sections in this configuration.
     * @param fields a map of fields in this configuration.
     */
    private LayeredConfiguration
    (Map<String, LayeredConfiguration> sections,
     Map<String, String> fields)
    {
        assert sections != null;
        assert fields != null;
    
        // The maps are wrapped, not copied; every caller here passes a freshly built map and keeps
        // no other reference to it, which is what keeps the instance immutable.
        _sections = Collections.unmodifiableMap(sections);
        _fields = Collections.unmodifiableMap(fields);
    }

    /**
     * Returns the String value for a field with the given key in this
     * configuration, absent if the key is not defined in this configuration.
     *
     * @param name the key of this field.
     */
    @Override
    public Option<String> getString(String name)
    {
        assert name != null;

        // Looks in fields only; sections are reached through getSection.
        return Option.wrap(_fields.get(name));
    }

    /**
     * Returns <code>true</code> iff the key is defined in this configuration.
     *
     * @param name the name of the field in this configuration.
     */
    @Override
    public boolean contains(String name)
    {
        assert name != null;

        return _fields.containsKey(name);
    }

    /**
     * Returns true if there is a section with given name in this configuration.
     *
     * @param name the name of the subsection in this configuration.
     */
    @Override
    public boolean hasSection(String name)
    {
        assert name != null;

        return _sections.containsKey(name);
    }

    /**
     * Returns the section with given name as a layered configuration, 
     * absent otherwise.
     *
     * @param name the key for this section.
     */
    @Override
    public Option<LayeredConfiguration> getSection(String name)
    {
        assert name != null;

        // Sections come back as LayeredConfiguration, narrowing the interface's return type.
        return Option.wrap(_sections.get(name));
    }

    /**
     * Returns a collection of keys in this configuration.
     */
    @Override
    public Collection<String> getFieldNames()
    {
        // A read-only view of the field names, which cannot change because the map is never
        // modified.
        return _fields.keySet();
    }

    /**
     * Returns a collection of the all the field entries in this section.
     */
    @Override
    public Collection<Configuration.Entry<String>> getFields()
    {
        Collection<LayeredConfiguration.Entry<String>> entries = 
            new ArrayList<LayeredConfiguration.Entry<String>>();

        // Each entry is wrapped in a new Entry, and callers cannot modify the returned collection.
        for(Map.Entry<String, String> entry : _fields.entrySet())
            entries.add(new LayeredConfiguration.Entry<String>(entry));

        return Collections.unmodifiableCollection(entries);
    }

    /**
     * Returns a collection of keys of the sections in this configuration.
     */
    @Override
    public Collection<String> getSectionNames()
    {
        return _sections.keySet();
    }

    /**
     * Returns the section entries making up this configuration.
     */
    @Override
    public 
    Collection<Configuration.Entry<? extends Configuration>> 
    getSections()
    {
        Collection<LayeredConfiguration.Entry<? extends Configuration>>
            entries =
            new ArrayList
                <LayeredConfiguration.Entry<? extends Configuration>>();

        for(Map.Entry<String, LayeredConfiguration> entry : 
            _sections.entrySet())
            entries.add(new LayeredConfiguration.Entry<LayeredConfiguration>(
                            entry));

        return Collections.unmodifiableCollection(entries);
    }

    /**
     * Overlays the given configuration on top of this configuration by
     * merging the given configuration with the local one.
     */
    public LayeredConfiguration overlay(Configuration that)
    {
        // Neither input is changed and the result is always a new instance. Where both define a
        // field, the given value wins; sections in both are merged recursively, and sections only
        // here are kept. Example: {a=1, b=2} overlaid with {b=3, c=4} gives {a=1, b=3, c=4}.
        assert that != null;

        // Define intermediate results for new combined sections.
        Map<String, LayeredConfiguration> sections = 
            new LinkedHashMap<String, LayeredConfiguration>(_sections);
        Map<String, String> fields = 
            new LinkedHashMap<String, String>(_fields);

        // Merge given configuration sections into combined configuration.
        for(Configuration.Entry<? extends Configuration> entry : 
            that.getSections())
        {
            String name = entry.getName();
            Configuration thatConfig = entry.getValue();
            LayeredConfiguration config;

            // Merge given configuration section with local one.
            if(sections.containsKey(name))
                config =
                    sections.get(name).overlay(thatConfig);
            // Copy given configuration section to new combined configuration.
            else
                config = LayeredConfiguration.newInstance(thatConfig);

            // Add resulting configuration section to combined configuration.
            sections.put(name, config);
        }

        // Merge given configuration fields into combined configuration.
        for(Configuration.Entry<String> entry : that.getFields())
            fields.put(entry.getName(), entry.getValue());

        // Return resulting configuration.
        return new LayeredConfiguration(sections, fields);
    }

    /**
     * One shared instance; Configurations compares against it by identity to tell whether any file
     * was loaded.
     */
    private static final LayeredConfiguration _empty =
        new LayeredConfiguration(
            Collections.<String,LayeredConfiguration>emptyMap(),
            Collections.<String,String>emptyMap());

    /**
     * Returns the empty configuration.
     */
    public static LayeredConfiguration empty()
    {
        return _empty;
    }

    /**
     * Translates the given configuration into a layered configuration. The
     * given configuration is left intact.
     */
    public static LayeredConfiguration newInstance(Configuration config)
    {
        assert config != null;

        // Deep copy: nested sections are converted recursively, so later changes to config are not
        // seen here.
        Map<String, LayeredConfiguration> sections = 
            new LinkedHashMap<String, LayeredConfiguration>();
        Map<String, String> fields = new LinkedHashMap<String, String>();

        // Copy nested configuration sections.
        for(Configuration.Entry<? extends Configuration> entry : 
                config.getSections())
            sections.put(
                entry.getName(),
                newInstance(entry.getValue()));

        // Copy fields.
        for(Configuration.Entry<String> entry : config.getFields())
            fields.put(entry.getName(), entry.getValue());

        return new LayeredConfiguration(sections, fields);
    }

    /**
     * Translates the given commons-configuration configuration into a layered
     * configuration. The given configuration is left intact.
     */
    public static 
    LayeredConfiguration 
    newInstance(SubnodeConfiguration config)
    {
        assert config != null;

        // Subnode configurations yield fields only, never nested sections.
        Map<String, String> fields= new LinkedHashMap<String, String>();
        Iterator<String> it = config.getKeys();
        while(it.hasNext())
        {
            String key = it.next();
            fields.put(key, config.getString(key));
        }
        
        return
            new LayeredConfiguration(
                Collections.<String,LayeredConfiguration>emptyMap(),
                fields);
    }

    /**
     * Translates the given commons-configuration configuration into a layered
     * configuration. The given configuration is left intact.
     */
    public static LayeredConfiguration
               newInstance(HierarchicalINIConfiguration config)
    {
        assert config != null;

        Map<String, LayeredConfiguration> sections =
            new LinkedHashMap<String, LayeredConfiguration>();
        Map<String, String> fields =
            new LinkedHashMap<String, String>();

        // Skips the null name, which HierarchicalINIConfiguration uses for the global section.
        for(String sectionName : config.getSections())
            if(sectionName != null)
            {
                SubnodeConfiguration subConfig =
                        config.getSection(sectionName);

                sections.put(sectionName, newInstance(subConfig));
            }

        // Only the global section's keys are fields here; config.getKeys() would also list every
        // section's keys as "section.key", though sections are kept apart from fields.
        SubnodeConfiguration global = config.getSection(null);
        Iterator<String> it = global.getKeys();
        while(it.hasNext())
        {
            String key = it.next();
            fields.put(key, global.getString(key));
        }

        return new LayeredConfiguration(sections, fields);
    }

    @Override
    public String toString() 
    {
        return _fields + "\n" + _sections;
    }
}
