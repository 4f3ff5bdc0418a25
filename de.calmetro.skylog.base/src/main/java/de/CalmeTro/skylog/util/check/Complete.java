/*
 * Marks a result as complete; Error and Warning extend this class, so both also report isComplete
 * true.
 */
package de.CalmeTro.skylog.util.check;

/**
 * Anything is done, nothing missing.
 */
class Complete extends Check {
    Complete() {}
    
    Complete(String msg) {
    	super(msg);
    }
    
    Complete(Object ref) {
        super(ref);
    }

    @Override
    public boolean isComplete() {
        return true;
    }

}
