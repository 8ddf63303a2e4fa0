package app.cylalix.session;

import java.net.URL;

import util.Validator;

/**
 * Holds verification metadata that will be passed into {@link AdSessionContext}.<p></p>
 * Each instance represents a single vendor JS resource with its vendor key, resource URL
 * and verification parameters.
 */
public final class VerificationScriptResource {

    /**
     * Private so every instance passes the checks in create. The fields are final, so a resource
     * cannot change after creation.
     */
    private VerificationScriptResource(String vendorKey, URL resourceUrl, String verificationParameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.verificationParameters = verificationParameters;
    }

    /**
     * Creates verification script resource instance with specified vendor key, resource URL and verification params.
     *
     * @param vendorKey              verification vendor key, unique identifier
     * @param resourceUrl            direct URL to resource
     * @param verificationParameters JS params to run script
     * @return newly created {@code VerificationScriptResource} object
     */
    public static VerificationScriptResource create(String vendorKey,
                                                    URL resourceUrl,
                                                    String verificationParameters) {

        // The vendor key and parameters must be non-empty strings. The URL only has to be
        // non-null, and its form is not checked here.
        Validator.checkNotNullOrEmpty(vendorKey, "VendorKey is null or empty");
        Validator.checkNotNull(resourceUrl, "ResourceURL is null");
        Validator.checkNotNullOrEmpty(verificationParameters, "VerificationParameters is null or empty");

        return new VerificationScriptResource(vendorKey, resourceUrl, verificationParameters);
    }

    /**
     * Retrieves url of the embedded resource
     *
     * @return URL of verification script resource
     */
    public URL getResourceUrl() {
        return resourceUrl;
    }

    /**
     * Retrieves vendor key of embedded script resource
     *
     * @return vendor key value
     */
    public String getVendorKey() {
        return vendorKey;
    }

    /**
     * Retrieves JS specific verification parameters for script resource
     *
     * @return verification parameters
     */
    public String getVerificationParameters() {
        return verificationParameters;
    }

    /**
     * java.net.URL is immutable, so the held URL cannot change later.
     */
    public final URL resourceUrl;
    public final String vendorKey;
    public final String verificationParameters;
}
