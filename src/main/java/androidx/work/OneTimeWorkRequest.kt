package androidx.work

import androidx.work.impl.model.WorkSpec
import java.util.HashSet
import java.util.UUID

/**
 * Holds id, spec and tags as nullable mutable fields with no checks, so any of them may still be
 * null when read.
 */
class OneTimeWorkRequest {
    /**
     * The UUID for this [OneTimeWorkRequest]
     */
    @JvmField
    var mId: UUID? = null

    /**
     * The [WorkSpec] associated with this [OneTimeWorkRequest]
     */
    @JvmField
    var mWorkSpec: WorkSpec? = null

    /**
     * The set of tags associated with this [OneTimeWorkRequest]
     */
    @JvmField
    var mTags: HashSet<String>? = null

}
