package app.cylalix.session;

import util.Validator;

/**
 * 表示一个广告验证合作方
 * Partner represents a verification vendor by its name and version.<p/>
 * Such pairs of name/version strings are used in {@link AdSessionContext} object to describe
 * the partner.
 * <p>
 */
public class Partner {

    /**
     * Private so every instance passes the checks in create. The fields are final, so the pair
     * cannot change afterwards.
     */
    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    /**
     * Creates a partner with given name and version strings.
     * <p>
     *
     * @param name    partner name
     * @param version partner version
     * @return newly created partner
     */
    public static Partner create(String name, String version) {

        // Both strings must be non-null and non-empty.
        Validator.checkNotNullOrEmpty(name, "Name is null or empty");
        Validator.checkNotNullOrEmpty(version, "Version is null or empty");

        return new Partner(name, version);
    }

    /**
     * Retrieves name of partner
     *
     * @return name of partner
     */
    public String getName() {
        return name;
    }

    /**
     * Retrieves version of partner
     *
     * @return version of partner
     */
    public String getVersion() {
        return version;
    }

    public final String name;
    public final String version;

}
