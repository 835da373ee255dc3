package com.allevan.android.goevent.modules.base.discover.models

abstract class Model {

    var id: Int = 0
    var internalId: Int = 0


    abstract fun getModelType(): Int

    companion object {
        /**
         * Sentinel id for models that stand for no object.
         */
        const val EMPTY_MODEL_ID = -1
    }
}
