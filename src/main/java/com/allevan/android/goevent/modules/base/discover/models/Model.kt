/*
 * Base for discover list items: shared ids plus a subclass-defined type code.
 */
package com.allevan.android.goevent.modules.base.discover.models

abstract class Model {

    open var id: Int = 0
    var internalId: Int = 0


    abstract val modelType: Int

    companion object {
        const val EMPTY_MODEL_ID = -1
    }
}
