/*
 * Single-method callback interface that produces a wt2 value on demand.
 */
package unnamed;

public interface Supplier {
    wt2 supply();
}
