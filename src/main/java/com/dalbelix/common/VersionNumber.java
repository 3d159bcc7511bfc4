package com.dalbelix.common;

/**
 * A simple version number with major and minor components, together with an
 * optional patch level. Major version numbers must be positive; minor version
 * numbers must be non-negative; if specified, patch levels must also be
 * non-negative.
 */
public final class VersionNumber {

    private final int _major;
    private final int _minor;
    private final Option<Integer> _optPatch;
    private final String _asString;

    private VersionNumber(int major, int minor, Option<Integer> optPatch) {
        assert major > 0;
        assert minor >= 0;
        assert optPatch != null;
        assert optPatch.isNone() || optPatch.unwrap() >= 0;
        _major = major;
        _minor = minor;
        _optPatch = optPatch;

        // Built once; the patch is omitted when absent, so "2.5" and "2.5.0" differ in both string
        // and equality.
        StringBuilder sb = new StringBuilder();
        sb.append(_major);
        sb.append('.');
        sb.append(_minor);
        if(_optPatch.isSome()) {
            sb.append('.');
            sb.append(_optPatch.unwrap());
        }

        _asString = sb.toString();
    }

    public static Option<VersionNumber> newInstance(String version) {
        assert version != null;

        // Example: "2.5" gives major 2, minor 5 and no patch; "2.5.1" adds patch 1. Fewer than two
        // or more than three dot-separated parts give none.
        String[] parts = version.split("\\.");
        int length = parts.length;
        if(length < 2 || length > 3) {
            return Option.none();
        }

        try {
            int major = Integer.parseInt(parts[0]);
            if(major <= 0)
                return Option.none();

            int minor = Integer.parseInt(parts[1]);
            if(minor < 0)
                return Option.none();

            Option<Integer> optPatch = Option.none();
            if(length == 3) {
                int patch = Integer.parseInt(parts[2]);
                if(patch < 0)
                    return Option.none();
                optPatch = Option.some(patch);
            }

            return Option.some(new VersionNumber(major, minor, optPatch));
        }
        catch(NumberFormatException nfe) {
            return Option.none();
        }
    }

    public int getMajorNumber() {
        return _major;
    }

    public int getMinorNumber() {
        return _minor;
    }

    public Option<Integer> getPatchLevel() {
        return _optPatch;
    }

    @Override
    public String toString() {
        return _asString;
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof VersionNumber))
            return false;

        VersionNumber that = (VersionNumber)o;

        return this._major == that._major &&
            this._minor == that._minor &&
            this._optPatch.equals(that._optPatch);
    }

    /**
     * Return true iff this version subsumes the given one: both have the same
     * major and minor version numbers, and either this version has no patch
     * level or both patch levels match.
     */
    public boolean subsumes(VersionNumber that) {
        // Example: 1.2 subsumes 1.2 and 1.2.3; 1.2.3 subsumes only 1.2.3, not 1.2.
        return this._major == that._major &&
            this._minor == that._minor &&
            (_optPatch.isNone() ||
             that._optPatch.equals(_optPatch));
    }

    @Override
    public int hashCode() {
        // Uses the same three components as equals, so equal versions hash alike.
        return _major + (359 * (_minor + (359 * _optPatch.hashCode())));
    }
}
