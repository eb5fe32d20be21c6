/*
 * Models one side of a widget that can be linked to another widget's anchor with a margin.
 * Connecting records this anchor in the target's dependents set, so links can be followed both
 * ways: outward through target and backward through dependents. Reset undoes the link and clears
 * the anchor's state. After solving, setFinalValue stores a resolved offset, which getFinalValue
 * reports only once it has been set. getMargin chooses between margin and goneMargin using the
 * visibility of the two owners.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public final
class ConstraintAnchor {
    /**
     * Anchor this one is linked to, or null when unconnected; isConnected tests exactly this.
     */
    public ConstraintAnchor target;
    /**
     * Anchors whose target is this one; created lazily on first connect and set back to null when
     * emptied, so callers must allow for null.
     */
    public HashSet<ConstraintAnchor> dependents;
    public final int type;
    /**
     * Guards resolvedOffset: until setFinalValue runs, getFinalValue returns 0.
     */
    public boolean resolved;
    public int margin;
    /**
     * Integer.MIN_VALUE marks that no gone margin was given, and getMargin then falls back to
     * margin.
     */
    public int goneMargin;
    public final ConstraintWidget owner;
    public SolverVariableHolder solverVariable;
    public int resolvedOffset;

    {
        // Runs before each constructor body, so every new anchor starts with no dependents, margin
        // 0 and gone margin unset.
        dependents = null; margin = 0; goneMargin = Integer.MIN_VALUE;
    }

    public ConstraintAnchor(final ConstraintWidget owner, final int i) {
        this.owner = owner;
        this.type = i;
    }

    /**
     * A null target is handled as a disconnect through reset. Otherwise this anchor joins the
     * target's dependents set, which is created on first use, and both margins are overwritten.
     */
    public final void connect(final ConstraintAnchor target, final int margin, final int goneMargin) {
        if (target == null) {
            this.reset();
        }
        else {
            this.target = target;
            if (this.target.dependents == null) {
                this.target.dependents = new HashSet<ConstraintAnchor>();
            }
            final HashSet<ConstraintAnchor> dependents = this.target.dependents;
            if (dependents != null) {
                dependents.add(this);
            }
            this.margin = margin;
            this.goneMargin = goneMargin;
        }
    }

    /**
     * Hands the owner of each dependent, together with n, the list and the system, to
     * ConstraintSolverUtil.collectWidgets; nothing is done when there are no dependents.
     */
    public final void collectDependents(final int n, final LinearSystem linearSystem, final ArrayList list) {
        final HashSet<ConstraintAnchor> dependents = this.dependents;
        if (dependents != null) {
            final Iterator<ConstraintAnchor> iterator = dependents.iterator();
            while (iterator.hasNext()) {
                ConstraintSolverUtil.collectWidgets(iterator.next().owner, n, list, linearSystem);
            }
        }
    }

    /**
     * An unresolved anchor reads as 0, which cannot be told apart from a resolved offset of 0;
     * check resolved to distinguish them.
     */
    public final int getFinalValue() {
        if (!this.resolved) {
            return 0;
        }
        return this.resolvedOffset;
    }

    /**
     * The owner's visibility is checked first, so a visibility-8 owner yields 0 before either
     * margin is considered. For example, with margin 16 and goneMargin 4, the result is 4 only
     * when the target's owner has visibility 8, and 16 otherwise.
     */
    public final int getMargin() {
        if (this.owner.visibility == 8) {
            return 0;
        }
        if (this.goneMargin != Integer.MIN_VALUE) {
            final ConstraintAnchor target = this.target;
            if (target != null && target.owner.visibility == 8) {
                return this.goneMargin;
            }
        }
        return this.margin;
    }

    // Checks whether the anchor matching any dependent's side on its owner is connected; a
    // dependent with no such side (none, baseline or a center) is passed over
    public final boolean isAnyDependentResolved() {
        final HashSet<ConstraintAnchor> dependents = this.dependents;
        if (dependents != null) {
            for (ConstraintAnchor constraintAnchor : dependents) {
                final ConstraintWidget owner = constraintAnchor.owner;
                final int type = constraintAnchor.type;
                ConstraintAnchor straightAnchor;
                // The default branch reports the type's name and returns false at once, so any
                // dependents not yet checked are never examined.
                switch (ListJoiner.toIndex(type)) {
                    case 0:
                    case 5:
                    case 6:
                    case 7:
                    case 8: {
                        straightAnchor = null;
                        break;
                    }
                    case 1: {
                        straightAnchor = owner.anchorLeft;
                        break;
                    }
                    case 2: {
                        straightAnchor = owner.anchorRight;
                        break;
                    }
                    case 3: {
                        straightAnchor = owner.anchorTop;
                        break;
                    }
                    case 4: {
                        straightAnchor = owner.anchorBottom;
                        break;
                    }
                    default:
                        Diagnostics.report(ListJoiner.toName(type));
                        return false;
                }
                if (straightAnchor != null && straightAnchor.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isConnected() {
        return this.target != null;
    }

    /**
     * Removes this anchor from its target's dependents and drops that set once it is empty. The
     * reference to this anchor's own dependents set is discarded, and every field returns to its
     * initial value.
     */
    public final void reset() {
        final ConstraintAnchor target = this.target;
        if (target != null) {
            final HashSet<ConstraintAnchor> dependents = target.dependents;
            if (dependents != null) {
                dependents.remove(this);
                if (this.target.dependents.size() == 0) {
                    this.target.dependents = null;
                }
            }
        }
        this.dependents = null;
        this.target = null;
        this.margin = 0;
        this.goneMargin = Integer.MIN_VALUE;
        this.resolved = false;
        this.resolvedOffset = 0;
    }

    /**
     * The holder is created once with argument 1 and reset on each later call, so the same
     * instance is reused across solves.
     */
    public final void ensureSolverVariable() {
        final SolverVariableHolder solverVariable = this.solverVariable;
        if (solverVariable == null) {
            this.solverVariable = new SolverVariableHolder(1);
        }
        else {
            solverVariable.reset();
        }
    }

    /**
     * Marks the anchor as resolved as well, which is what lets getFinalValue return the offset.
     */
    public final void setFinalValue(final int resolvedOffset) {
        this.resolvedOffset = resolvedOffset;
        this.resolved = true;
    }

    @Override
    public final String toString() {
        // Gives the owner's debugName and the anchor type's name, separated by a colon.
        return this.owner.debugName + ":" + ListJoiner.toName(this.type);
    }
}
