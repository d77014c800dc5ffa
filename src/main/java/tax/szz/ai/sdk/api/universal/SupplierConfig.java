/*
 * Empty marker interface with no members to implement.
 */
package tax.szz.ai.sdk.api.universal;

public interface SupplierConfig {

}
