package de.CalmeTro.skylog.util.check;

/**
 * Super Class for results about a completeness check.
 */
public abstract class Check {

    private Object reference;
    private String message;

    /**
     * Without a message or reference both stay null until the setters are called.
     */
    Check() {}
    
    Check(String msg) {
    	this.message = msg;
    }

    Check(Object ref) {
        this.reference = ref;
    }

    /**
     * Create a new Warning with empty reference.
     * 
     * @return Warning.
     */
    public static Check revealWarning() {
        return new Warning();
    }
    
    /**
     * Create a new Warning with message.
     * 
     * @return Warning.
     */
    public static Check revealWarning(String msg) {
        return new Warning(msg);
    }

    /**
     * Create a new Warning with the given reference.
     * 
     * @return Warning.
     */
    public static Check revealWarning(Object ref) {
        return new Warning(ref);
    }

    /**
     * Create a new Complete with empty reference.
     * 
     * @return Complete.
     */
    public static Check revealComplete() {
        return new Complete();
    }
    
    /**
     * Create a new Complete with a message.
     * 
     * @return Complete.
     */
    public static Check revealComplete(String msg) {
        return new Complete(msg);
    }

    /**
     * Create a new Complete with the given reference.
     * 
     * @return Complete.
     */
    public static Check revealComplete(Object ref) {
        return new Complete(ref);
    }

    /**
     * Create a new Incomplete with an empty reference.
     * 
     * @return Incomplete.
     */
    public static Check revealIncomplete() {
        return new Incomplete();
    }
    
    /**
     * Create a new Incomplete with a message
     * 
     * @return Incomplete.
     */
    public static Check revealIncomplete(String msg) {
        return new Incomplete(msg);
    }

    /**
     * Create a new Incomplete with a reference.
     * 
     * @return Incomplete.
     */
    public static Check revealIncomplete(Object ref) {
        return new Incomplete(ref);
    }

    /**
     * Create a new Error with an empty reference.
     * 
     * @return Error.
     */
    public static Check revealError() {
        return new Error();
    }

    /**
     * Create a new Error with a message.
     * 
     * @return Error.
     */
    public static Check revealError(String msg) {
        return new Error(msg);
    }

    /**
     * Create a new Error with a reference.
     * 
     * @return Error.
     */
    public static Check revealError(Object ref) {
        return new Error(ref);
    }

    /**
     * Create a new Ok with an empty reference.
     * 
     * @return Ok.
     */
    public static Check revealOk() {
        return new Ok();
    }

    /**
     * Create a new Ok with a message.
     * 
     * @return Ok.
     */
    public static Check revealOk(String msg) {
        return new Ok(msg);
    }
    
    /**
     * Create a new Ok with a reference.
     * 
     * @return Ok.
     */
    public static Check revealOk(Object ref) {
        return new Ok(ref);
    }

    /**
     * @return True if this is an error.
     */
    public boolean isError() {
        // Subclasses override only the flags that apply to them; everything else reports false.
        return false;
    }

    /**
     * @return True if this is a warning.
     */
    public boolean isWarning() {
        return false;
    }

    /**
     * @return True if this is complete, but maybe with warnings or errors.
     */
    public boolean isComplete() {
        return false;
    }

    /**
     * @return True if this is an ok result without errors or warnings.
     */
    public boolean isOk() {
        return false;
    }

    /**
     * @return Object this is tied to, if present.
     */
    public Object getReference() {
        return reference;
    }

    /**
     * Attach a reference to check.
     * 
     * @param reference Reference.
     * @return This object.
     */
    public Check setReference(Object reference) {
        this.reference = reference;
        return this;
    }
    
    /**
     * Sets a message about the result of the check.
     * 
     * @param m The message.
     * @return this instance.
     */
    public Check setMessage(String m) {
    	this.message = m;
    	return this;
    }
    
    /**
     * @return Returns check message.
     */
    public String getMessage() {
    	return message;
    }

    /**
     * Combine two checks. The rules are the following:
     * 1. Incomplete > everything
     * 2. Errors > everything except incomplete
     * 3. Warnings > complete and ok
     * 4. Complete > ok
     * 
     * @param c Check to combine.
     * @return Returns the more important of the two checks described above.
     */
    public Check and(Check c) {
        // Combine rules.
        if (this instanceof Incomplete) {
            return this;
        } else if (c instanceof Incomplete) {
            return c;
        } else if (this.isError()) {
            return this;
        } else if (c.isError()) {
            return c;
        } else if (this.isWarning()) {
            return this;
        } else if (c.isWarning()) {
            return c;
        } else if (this instanceof Complete) {
            return this;
        } else if (c instanceof Complete) {
            return c;
        } else { // Both is ok.
            // When both sides rank equally the left operand is kept, with its message and
            // reference.
            return this;
        }
    }

    /**
     * Tells whether the checked page counts as complete.
     * 
     * @return True, if the check is complete and not an error.
     */
    public boolean pageCompleteResult() {
        // Incomplete is never complete, and Error is complete but is excluded here; Complete and
        // Warning pass.
        if (isComplete() && !isError()) {
            return true;
        }
        return false;
    }

}
