/*
 * Gives ARouter the app's routes from these classes instead of from a dex scan: RouteTables loads
 * the root and providers tables into Warehouse, and each group class fills its paths when ARouter
 * asks for that group. Both providers appear twice, by interface name and by path in their group,
 * so lookup by interface and by path reach the same implementation.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IProviderGroup
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.xj.xy51.pharmacist.home.impl.HomeServiceImpl
import com.xj.xy51.pharmacist.home.view.activity.PrescriptionDetailsActivity
import com.xj.xy51.pharmacist.login.impl.OSSServiceImpl
import com.xj.xy51.pharmacist.login.view.activity.EditPasswordActivity
import com.xj.xy51.pharmacist.login.view.activity.LoginActivity
import com.xj.xy51.pharmacist.login.view.activity.RegisterActivity
import com.xj.xy51.pharmacist.message.view.activity.MsgListActivity
import com.xj.xy51.pharmacist.mine.view.activity.AboutUsActivity
import com.xj.xy51.pharmacist.mine.view.activity.AuthActivity
import com.xj.xy51.pharmacist.view.activity.MainActivity

// The app's route tables, written the way ARouter's annotation processor writes them: the root
// names each group's table, a group's table holds its paths, and the providers table finds a
// provider's path by the interface name.

private fun activity(destination: Class<*>, path: String, group: String): RouteMeta =
    RouteMeta.build(RouteType.ACTIVITY, destination, path, group, null, -1, Int.MIN_VALUE)

/**
 * The null means no injected parameters; -1 priority and Int.MIN_VALUE extra are what ARouter's
 * annotation processor writes for a route that sets neither.
 */
private fun provider(destination: Class<*>, path: String, group: String): RouteMeta =
    RouteMeta.build(RouteType.PROVIDER, destination, path, group, null, -1, Int.MIN_VALUE)

/**
 * Each key must equal the group argument of its paths' RouteMeta, which is also the first path
 * segment, e.g. "/home/..." belongs to "home".
 */
class `ARouter$$Root$$app` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        routes["app"] = `ARouter$$Group$$app`::class.java
        routes["home"] = `ARouter$$Group$$home`::class.java
        routes["login"] = `ARouter$$Group$$login`::class.java
        routes["message"] = `ARouter$$Group$$message`::class.java
        routes["mine"] = `ARouter$$Group$$mine`::class.java
    }
}

/**
 * Keyed by the provider interface's full class name, so navigating by the interface class finds
 * its path, e.g. IHomeService resolves to "/home/homeService".
 */
class `ARouter$$Providers$$app` : IProviderGroup {
    override fun loadInto(providers: MutableMap<String, RouteMeta>) {
        providers["com.xj.home_export.service.IHomeService"] =
            provider(HomeServiceImpl::class.java, "/home/homeService", "home")
        providers["com.xj.login_export.service.OSSService"] =
            provider(OSSServiceImpl::class.java, "/login/ossService", "login")
    }
}

/**
 * In every group the map key repeats the RouteMeta's path, since the path is what ARouter looks
 * up.
 */
class `ARouter$$Group$$app` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/app/mainActivity"] = activity(MainActivity::class.java, "/app/mainActivity", "app")
    }
}

class `ARouter$$Group$$home` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/home/prescriptionDetailsActivity"] = activity(
            PrescriptionDetailsActivity::class.java, "/home/prescriptionDetailsActivity", "home"
        )
        // Listed here as well, so building "/home/homeService" by path reaches the same
        // HomeServiceImpl as the interface lookup.
        atlas["/home/homeService"] = provider(HomeServiceImpl::class.java, "/home/homeService", "home")
    }
}

class `ARouter$$Group$$login` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/login/loginActivity"] = activity(LoginActivity::class.java, "/login/loginActivity", "login")
        atlas["/login/registerActivity"] =
            activity(RegisterActivity::class.java, "/login/registerActivity", "login")
        atlas["/login/editPasswordActivity"] =
            activity(EditPasswordActivity::class.java, "/login/editPasswordActivity", "login")
        // The OSS provider's path entry, matching its entry in the providers table.
        atlas["/login/ossService"] = provider(OSSServiceImpl::class.java, "/login/ossService", "login")
    }
}

class `ARouter$$Group$$message` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/message/msgListActivity"] =
            activity(MsgListActivity::class.java, "/message/msgListActivity", "message")
    }
}

class `ARouter$$Group$$mine` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/mine/aboutUsActivity"] = activity(AboutUsActivity::class.java, "/mine/aboutUsActivity", "mine")
        atlas["/mine/authActivity"] = activity(AuthActivity::class.java, "/mine/authActivity", "mine")
    }
}
