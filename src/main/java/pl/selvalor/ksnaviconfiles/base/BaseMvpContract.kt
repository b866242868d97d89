package pl.selvalor.ksnaviconfiles.base

import pl.selvalor.ksnaviconfiles.activity.base.BaseView

/**
 * MVP contract of the screens built in Kotlin: a view of the kind in activity/base, and a
 * presenter that is attached to its view and detached when the view stops.
 */
interface BaseMvpContract {

    interface MvpView : BaseView

    interface MvpPresenter<V : MvpView> {

        fun attachView(view: V)

        fun detachView()
    }
}
