package pl.selvalor.ksnaviconfiles.base

import pl.selvalor.ksnaviconfiles.activity.base.BasePresenter
import pl.selvalor.ksnaviconfiles.activity.base.BaseView

/**
 * MVP contract of the screens built in Kotlin, joined to the base view and presenter of
 * activity/base: a presenter is attached to its view and detached when the view stops.
 */
interface BaseMvpContract {

    interface MvpView : BaseView

    interface MvpPresenter<V : MvpView> : BasePresenter<V> {

        fun attachView(view: V)

        override fun setView(view: V) {
            attachView(view)
        }

        override fun detachView()
    }
}
