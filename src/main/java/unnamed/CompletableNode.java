/*
 * A job node that attaches to a parent job on construction and then decides once whether it is
 * linked upward through an unbroken chain of child links. The constructor reads state through
 * Unsafe at JobBase.STATE_OFFSET and stores the outcome in circular, which isSentinel() reports.
 * completeWithNull() finishes the node with UnitValue.VALUE, and isTerminal() is true for every
 * instance.
 */
package unnamed;

import sun.misc.Unsafe;

public class CompletableNode extends JobBase {
    public final boolean circular;

    public final void completeWithNull() {
        UnitValue cast = UnitValue.VALUE;
        finishWith(cast);
    }

    @Override
    public final boolean isSentinel() {
        return circular;
    }

    @Override
    public final boolean isTerminal() {
        return true;
    }

    public CompletableNode(ParentJob head) {
        super(true);
        this.attachParent(head);
        Unsafe unsafe = UnsafeAccess.UNSAFE;
        long offset = JobBase.STATE_OFFSET;
        NodeState state = (NodeState) unsafe.getObjectVolatile(this, offset);
        boolean result = true;
        LinkedNode sentinel;
        if (state instanceof ChildLink) {
            sentinel = (ChildLink) state;
        } else {
            sentinel = null;
        }
        // Example: if this node's state is a ChildLink whose owner's state is another ChildLink,
        // and that owner reports isSentinel(), result stays true. A non-ChildLink state anywhere
        // on the way makes it false.
        if (sentinel != null) {
            // Walk up the chain of owners; every step must be linked through a child link.
            JobBase node = sentinel.owner();
            while (!node.isSentinel()) {
                NodeState item = (NodeState) UnsafeAccess.UNSAFE.getObjectVolatile(node, offset);
                LinkedNode link;
                if (item instanceof ChildLink) {
                    link = (ChildLink) item;
                } else {
                    link = null;
                }
                if (link == null) {
                    result = false;
                    break;
                }
                node = link.owner();
            }
        } else {
            result = false;
        }
        this.circular = result;
    }
}
