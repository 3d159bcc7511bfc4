package com.dalbelix.common.config;

import com.dalbelix.common.Option;

import java.util.Collection;

/** An abstraction of a ini-style configuration file. */
public interface Configuration
{
    /**
     * An immutable name/value pair contained in a configuration. Note that
     * implementations of equals and hashCode need not be consistent with each
     * other, or with the underlying configuration.
     */
    public static interface Entry<V>
    {
        /** The key part. */
        public String getName();

        /** The value part. */
        public V getValue();

        /**
         * Redeclared only to carry the note above: equal entries may hash differently, and
         * equality need not track the configuration.
         */
        public boolean equals(Object o);

        public int hashCode();
    }

    /**
     * Fields and sections are separate: contains and getString see fields, while hasSection and
     * getSection see sections.
     */
    public Option<String> getString(String name);

    public boolean contains(String name);

    public boolean hasSection(String name);

    /**
     * Returns the configuration subsection associated with the given key.
     * 
     * @param name
     *            the subsection key
     */
    public Option<? extends Configuration> getSection(String name);

    /**
     * Returns the names of all the fields, without the sections, contained
     * in this configuration.
     *
     * @return a collection of all the configuration field names.
     */
    public Collection<String> getFieldNames();

    /**
     * Returns a collection of all the fields, without the sections, contained
     * in this configuration and their values.
     */
    public Collection<Entry<String>> getFields();

    /**
     * Returns a collection of all the configuration sections in this
     * configuration.
     *
     * @return a collection of all the configuration section names.
     */
    public Collection<String> getSectionNames();

    /**
     * Returns a collection of all the sections and all their keys and values
     * in this configuration.
     */
    public Collection<Entry<? extends Configuration>> getSections();
}
