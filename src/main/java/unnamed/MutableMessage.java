/*
 * Declares a message contract with settable length and capacity, builder and empty copies, a
 * mutability check, immutable conversion and matching.
 */
package unnamed;

public interface MutableMessage extends ReadOnlySequence, Sized {

    void setLength(int length);

    MutableMessage copyBuilder();

    TypeDescriptor getDescriptor();

    boolean isMutable();

    MutableMessage cloneEmpty();

    MutableMessage toImmutable();

    boolean matches(MutableMessage other);

    void setCapacity(int capacity);

    int size();

}
