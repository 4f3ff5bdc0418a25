package de.CalmeTro.skylog.util.check;

/**
 * There is an error that must be resolved to proceed.
 */
class Incomplete extends Check {
    Incomplete() {}
    
    Incomplete(String msg) {
    	super(msg);
    }

    Incomplete(Object ref) {
        super(ref);
    }

    /**
     * Reports an error but not complete, so Check.and ranks it above Error.
     */
    @Override
    public boolean isError() {
        return true;
    }

}
