// Stand-in for the app's backend server (the API behind BaseApplication.SERVER_URL): a loopback-only
// HTTP server whose state lives in memory, seeded from the plain data file stubs/server-data.json.
// Start it with `stubserver.StubServerKt [port] [data file]`, or in-process with StubServer.start().
package stubserver

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.serializer.SerializerFeature
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.random.Random

/** One record of the state (an account, a prescription, a message ...), as read from the data file. */
typealias Rec = MutableMap<String, Any?>

/** A business failure, answered as {"code": code, "message": message, "data": null}. */
class ApiError(val code: Int, message: String) : RuntimeException(message)

/** A JSON answer whose code, message or top-level fields differ from a plain success. */
class Reply(val code: Int, val message: String, val data: Any?, val extra: Map<String, Any?> = emptyMap())

/** A non-JSON answer: a file, an image or a page. */
class Raw(val type: String, val bytes: ByteArray, val status: Int = 200)

/** A token, a refresh token, a reset ticket or a signing page: who it is for and until when. */
data class Grant(val owner: String, val until: Long, val prId: String? = null)

class SmsCode(val code: String, var until: Long)

/** The request as handlers see it: path arguments, merged query/form/JSON parameters, uploaded parts. */
class Call(val args: List<String>, val params: Map<String, String>, val parts: List<Part>) {
    lateinit var me: Rec
    fun p(name: String) = params[name]?.trim().orEmpty()
    fun need(name: String, msg: String) = p(name).ifEmpty { fail(msg) }
    fun arg(i: Int) = args[i]
}

class Route(val method: String, pattern: String, val login: Boolean, val run: Call.() -> Any?) {
    private val segs = pattern.split('/').filter { it.isNotEmpty() }

    /** The path arguments when [path] fits the pattern; a last `{rest}` takes every remaining segment. */
    fun match(path: List<String>): List<String>? {
        val rest = segs.lastOrNull() == "{rest}"
        if (if (rest) path.size < segs.size else path.size != segs.size) return null
        val args = mutableListOf<String>()
        for ((i, s) in segs.withIndex()) {
            when {
                rest && i == segs.size - 1 -> args += path.drop(i).joinToString("/")
                s.startsWith("{") -> args += path[i]
                s != path[i] -> return null
            }
        }
        return args
    }
}

fun fail(msg: String, code: Int = 500): Nothing = throw ApiError(code, msg)

fun Rec.s(k: String) = this[k]?.toString() ?: ""
fun Rec.i(k: String) = (this[k] as? Number)?.toInt() ?: this[k]?.toString()?.toIntOrNull() ?: 0
fun Rec.b(k: String) = this[k].let { it == true || it == 1 || it?.toString() == "true" }

/** Deep copy into plain maps and lists, so the state does not depend on fastjson's own types. */
fun plain(v: Any?): Any? = when (v) {
    is Map<*, *> -> LinkedHashMap<String, Any?>().also { m -> v.forEach { (k, x) -> m[k.toString()] = plain(x) } }
    is List<*> -> v.mapTo(ArrayList()) { plain(it) }
    else -> v
}

class StubServer private constructor(private val data: Rec, port: Int) {
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
    val port: Int get() = http.address.port
    /** Base URL, ending in "/": what the app takes as SERVER_URL. */
    val url: String get() = "http://127.0.0.1:$port/"

    private val tokens = HashMap<String, Grant>()
    private val refreshes = HashMap<String, Grant>()
    private val resets = HashMap<String, Grant>()
    private val pages = HashMap<String, Grant>()
    private val sms = HashMap<String, SmsCode>()
    private val files = HashMap<String, Raw>()
    private val log = mutableListOf<String>()

    private val routes = listOf(
        // ---- accounts
        Route("POST", "/system/api/pharmacist/login", false) {
            val a = accountByPhone(need("phone", "请输入手机号"))
            val pwd = need("pwd", "请输入密码")
            if (a == null || a.s("password").isEmpty() || a.s("password") != pwd) fail("账号或密码错误")
            tokensFor(a)
        },
        Route("POST", "/system/api/pharmacist/login-sms", false) {
            val phone = phone(p("phone"))
            checkCode(phone, p("code"), consume = true)
            tokensFor(accountByPhone(phone) ?: newAccount(phone))
        },
        Route("GET", "/system/m/sms/code/{phone}", false) {
            val phone = phone(arg(0))
            sendCode(phone)
            Reply(200, "验证码已发送", linkedMapOf("phone" to phone, "expiresIn" to smsTtl() / 1000))
        },
        Route("POST", "/system/api/pharmacist/check-sms-code", true) {
            checkCode(me.s("phone"), p("fcode"), consume = false) // change-phone checks it again as fcode
            linkedMapOf("phone" to me.s("phone"))
        },
        Route("POST", "/system/api/pharmacist/reset-pwd-code", false) { resetTicket(p("phone"), p("code")) },
        Route("POST", "/system/api/pharmacist/reset-wj-pwd-code", false) { resetTicket(p("phone"), p("code")) },
        Route("POST", "/system/api/pharmacist/reset-pwd", false) {
            val ticket = p("code")
            val g = resets[ticket]?.takeIf { it.until > now() } ?: fail("验证码已失效")
            val pwd = need("pwd", "请输入新密码")
            if (pwd != p("rpwd")) fail("两次输入的密码不一致")
            val a = accountByPhone(g.owner) ?: fail("账号不存在")
            a["password"] = pwd
            resets.remove(ticket)
            linkedMapOf("phone" to a.s("phone"))
        },
        Route("POST", "/system/api/pharmacist/change-phone", true) {
            val newPhone = phone(p("phone"))
            if (newPhone == me.s("phone")) fail("新手机号不能与原手机号相同")
            if (accountByPhone(newPhone) != null) fail("该手机号已被注册")
            checkCode(me.s("phone"), p("fcode"), consume = false)
            checkCode(newPhone, p("code"), consume = false)
            sms.remove(me.s("phone"))
            sms.remove(newPhone)
            me["phone"] = newPhone
            linkedMapOf("mobile" to newPhone)
        },
        Route("POST", "/system/api/pharmacist/cancel-account", true) {
            accounts().removeIf { it.s("id") == me.s("id") }
            forget(me.s("id"))
            linkedMapOf("phone" to me.s("phone"))
        },
        Route("PUT", "/system/api/pharmacist/refresh", false) {
            val g = refreshes.remove(p("refreshToken"))?.takeIf { it.until > now() } ?: fail(EXPIRED, 401)
            tokensFor(accountById(g.owner) ?: fail(EXPIRED, 401))
        },
        // ---- profile, business card, bank card
        Route("GET", "/user/phar/doctor/info", true) { userInfo(me) },
        Route("POST", "/user/phar/doctor/edit", true) {
            if (p("name").isEmpty() && p("avatar").isEmpty()) fail("没有要修改的内容")
            if (p("name").isNotEmpty()) me["name"] = p("name")
            if (p("avatar").isNotEmpty()) me["avatar"] = p("avatar")
            userInfo(me)
        },
        Route("GET", "/shopstore/phar/userGift/phar/card", true) { card(me) },
        Route("GET", "/shopstore/doctor/userGift/invite/qrcode", false) {
            // the app downloads it without a token: the card is that of the account signed in last
            val a = lastLogin?.let(::accountById) ?: fail("请先登录")
            Raw("image/png", qr("https://share.example/home?id=${card(a)["id"]}&type=${p("type")}"))
        },
        Route("GET", "/user/pharmacist/bank/card/info", true) { me["bankCard"] },
        Route("POST", "/user/pharmacist/bank/card/addOrUpdate", true) {
            val c = linkedMapOf<String, Any?>()
            for ((k, msg) in listOf("fullName" to "请输入持卡人姓名", "idCardNo" to "请输入身份证号",
                    "cardId" to "请输入银行卡号", "bankName" to "请输入开户银行")) c[k] = need(k, msg)
            c["bankAddress"] = p("bankAddress")
            c["id"] = (me["bankCard"] as? Map<*, *>)?.get("id")?.toString() ?: newId().toString()
            me["bankCard"] = c
            c
        },
        // ---- prescriptions
        Route("GET", "/hospital/pharmacist/pres/list", true) {
            val status = p("status").toIntOrNull() ?: fail("处方状态不正确")
            // pending ones are the shared queue; passed and rejected ones are those this pharmacist reviewed
            paged(prescriptions().filter { it.i("status") == status && (status == 1 || it.s("pharId") == me.s("id")) }
                .sortedByDescending { it.s("openTime") }.map(::presItem))
        },
        Route("GET", "/hospital/pharmacist/pres/info/{id}", true) { presDetail(pres(arg(0))) },
        Route("GET", "/hospital/pharmacist/pres/check", true) {
            val pr = pres(need("id", "缺少处方id"))
            val status = p("status").toIntOrNull()
            if (status != 2 && status != 3) fail("审核结果不正确")
            if (pr.i("status") != 1) fail("该处方已审核，请勿重复操作")
            if (status == 3 && p("reason").isEmpty()) fail("请输入驳回原因")
            pr["status"] = status
            pr["reason"] = if (status == 3) p("reason") else ""
            pr["pharId"] = me.s("id")
            pr["pharName"] = me.s("name")
            pr["checkTime"] = LocalDateTime.now().format(TIME)
            linkedMapOf("id" to pr.s("id"), "status" to status)
        },
        Route("GET", "/hospital/pharmacist/pres/count", true) {
            val mine = reviewedBy(me)
            val today = LocalDate.now().toString()
            linkedMapOf("today" to mine.count { it.s("checkTime").startsWith(today) }, "all" to mine.size)
        },
        Route("GET", "/hospital/pharmacist/pres/reviewerDataList", true) {
            // status 1 is the "today" statistic, 2 "all"; both may be narrowed by startTime / endTime
            val today = LocalDate.now().takeIf { p("status") == "1" }
            val from = day(p("startTime")) ?: today
            val to = day(p("endTime")) ?: today
            paged(reviewedBy(me).filter {
                val d = day(it.s("checkTime"))
                d != null && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))
            }.sortedByDescending { it.s("checkTime") }.map(::presItem))
        },
        Route("GET", "/pres/pdf/{file}", false) {
            prescriptions().firstOrNull { it.s("id") == arg(0).removeSuffix(".pdf") }
                ?.let { Raw("application/pdf", pdf(pdfLines(it))) } ?: missing("处方文件不存在")
        },
        // ---- signatures and e-signing
        Route("GET", "/hospital/phar/autograph/newInfo", true) { abs(me.s("signature")).ifEmpty { null } },
        Route("POST", "/hospital/doctor/autograph/addOrUpdate", true) {
            me["signature"] = need("autograph", "请先签名")
            abs(me.s("signature"))
        },
        Route("POST", "/hospital/fdd/auth/pharRealNameAuth", true) {
            when {
                !me.b("fddRegistered") -> fail("电子签章账户尚未开通，") // the app appends "请联系管理员"
                me.b("certified") -> Reply(1001, "账号已完成实名认证", null)
                else -> signPage(me, null)
            }
        },
        Route("GET", "/hospital/fdd/auth/extSign/{id}", true) {
            val pr = pres(arg(0))
            if (pr.i("status") != 2 || pr.s("pharId") != me.s("id")) fail("该处方未经您审核通过，无法签署")
            if (!me.b("certified")) fail("请先完成实名认证")
            if (pr.b("signed")) fail("该处方已签署")
            signPage(me, pr.s("id"))
        },
        Route("GET", "/hospital/fdd/auth/hasSign/{id}", true) { pres(arg(0)).b("signed") },
        Route("POST", "/hospital/fdd/auth/register", true) {
            me["fddRegistered"] = true
            Reply(200, "注册成功", linkedMapOf("customerId" to "fdd-${me.s("id")}"), mapOf("requestId" to hex()))
        },
        Route("GET", "/fdd/page/{ticket}", false) {
            val g = pages[arg(0)]?.takeIf { it.until > now() }
            val a = g?.let { accountById(it.owner) }
            when {
                g == null || a == null -> html(404, "签署链接已失效", "请返回应用重新发起。")
                g.prId == null -> {
                    a["certified"] = true
                    html(200, "实名认证完成", "${a.s("name")}，您的账号已完成实名认证与签章授权，请返回应用。")
                }
                else -> {
                    val pr = pres(g.prId)
                    pr["signed"] = true
                    pr["pharSignature"] = a.s("signature")
                    html(200, "处方签署完成", "处方 ${pr.s("code")} 已由 ${a.s("name")} 签署，请返回应用。")
                }
            }
        },
        // ---- messages
        Route("GET", "/user/phar/message/list", true) {
            val type = p("type").toIntOrNull() ?: fail("消息类型不正确")
            paged(myMessages(me).filter { it.i("type") == type }
                .sortedWith(compareByDescending<Rec> { it.s("createTime") }.thenByDescending { it.s("id").toLongOrNull() ?: 0 })
                .map(::msgItem))
        },
        Route("GET", "/user/phar/message/info/{id}", true) {
            val m = myMessages(me).firstOrNull { it.s("id") == arg(0) } ?: fail("消息不存在")
            m["isRead"] = true
            msgItem(m)
        },
        Route("GET", "/user/phar/message/count", true) {
            val unread = myMessages(me).filter { !it.b("isRead") }
            linkedMapOf("xtCount" to unread.count { it.i("type") == 1 }, "sfCount" to unread.count { it.i("type") == 2 },
                "count" to unread.size)
        },
        // ---- version, banners, web pages, files
        Route("GET", "/system/p/version/latest/{platform}/{env}", false) {
            // no version published for this platform and env: success without data
            list("versions").lastOrNull { it.s("platform") == arg(0) && it.s("env") == arg(1) }?.let {
                linkedMapOf("platform" to it.s("platform"), "env" to it.s("env"), "version" to it.s("version"),
                    "downloadUrl" to abs(it.s("downloadUrl")), "changeLog" to it.s("changeLog"))
            }
        },
        Route("GET", "/download/{name}", false) {
            list("versions").lastOrNull { it.s("downloadUrl") == "/download/${arg(0)}" }
                ?.let { Raw("application/vnd.android.package-archive", apk(it.s("version"))) } ?: missing("安装包不存在")
        },
        Route("GET", "/shopstore/doctor/banner/list", false) { banners(p("type")) },
        Route("GET", "/shopstore/phar/banner/list", false) { banners(p("type")) },
        Route("GET", "/web/{type}", false) { webPage(arg(0), p("artId")) },
        Route("POST", "/system/oss/upload", true) {
            val f = parts.firstOrNull { it.fileName != null } ?: fail("请选择要上传的文件")
            if (f.bytes.isEmpty()) fail("文件内容为空")
            val dir = p("dir").replace(Regex("[^A-Za-z0-9_/-]"), "").trim('/').ifEmpty { "file" }
            val ext = f.fileName!!.substringAfterLast('.', "").lowercase().filter { it.isLetterOrDigit() }.ifEmpty { "bin" }
            val key = "$dir/${LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)}/${hex()}.$ext"
            files[key] = Raw(f.type ?: mime(ext), f.bytes)
            val fileUrl = "${url}files/$key"
            Reply(200, "上传成功", linkedMapOf("key" to key, "url" to fileUrl, "md5" to md5(f.bytes)),
                linkedMapOf("key" to key, "url" to fileUrl))
        },
        Route("GET", "/files/{rest}", false) { files[arg(0)] ?: missing("文件不存在") },
        Route("GET", "/img/{kind}/{name}", false) { Raw("image/png", png(arg(0), arg(1).removeSuffix(".png"))) },
    )

    init {
        http.createContext("/") { ex -> handle(ex) }
        http.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "stubserver").apply { isDaemon = true } }
    }

    // ------------------------------------------------------------------ in-process API for tests

    fun stop() = http.stop(0)

    /** The code last sent to [phone] and not yet used, as the user would read it from the phone. */
    fun lastSmsCode(phone: String): String? = synchronized(this) { sms[phone]?.code }

    /** Lets the code sent to [phone] run out, as if its time had passed. */
    fun expireSmsCode(phone: String) = synchronized(this) { sms[phone]?.until = 0L }

    /** The server forgets every token of this account, as after a session expires on its side. */
    fun revokeTokens(phone: String) = synchronized(this) { accountByPhone(phone)?.let { forget(it.s("id")) } }

    fun account(phone: String): Map<String, Any?>? = synchronized(this) { copy(accountByPhone(phone)) }
    fun prescription(id: String): Map<String, Any?>? = synchronized(this) { copy(prescriptions().firstOrNull { it.s("id") == id }) }
    fun message(id: String): Map<String, Any?>? = synchronized(this) { copy(list("messages").firstOrNull { it.s("id") == id }) }

    /** "METHOD /path" of every request received, oldest first. */
    val requests: List<String> get() = synchronized(this) { log.toList() }

    /** Adds an unread message for the account of [phone] (as a push would announce); answers its id. */
    fun addMessage(phone: String, type: Int, moduleType: Int, title: String, content: String, parentId: String = ""): String =
        synchronized(this) {
            val id = newId().toString()
            list("messages") += linkedMapOf<String, Any?>("id" to id, "accountId" to accountByPhone(phone)?.s("id"),
                "type" to type, "moduleType" to moduleType, "parentId" to parentId, "title" to title, "content" to content,
                "createTime" to LocalDateTime.now().format(TIME), "isRead" to false)
            id
        }

    /** Publishes a new latest version with a downloadable file. */
    fun publishVersion(version: String, changeLog: String = "", platform: String = PLATFORM, env: String = "prod") =
        synchronized(this) {
            list("versions") += linkedMapOf<String, Any?>("platform" to platform, "env" to env, "version" to version,
                "downloadUrl" to "/download/pharmacist-$version.apk", "changeLog" to changeLog)
        }

    // ------------------------------------------------------------------ request handling

    private fun handle(ex: HttpExchange) {
        val out = try {
            synchronized(this) { dispatch(ex) }
        } catch (e: ApiError) {
            Reply(e.code, e.message.orEmpty(), null)
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(500, "服务器内部错误：${e.message}", null)
        }
        val raw = when (out) {
            is Raw -> out
            is Reply -> json(out)
            else -> json(Reply(200, "操作成功", out))
        }
        ex.responseHeaders.set("Content-Type", raw.type)
        ex.sendResponseHeaders(raw.status, if (raw.bytes.isEmpty()) -1 else raw.bytes.size.toLong())
        ex.responseBody.use { it.write(raw.bytes) }
    }

    private fun dispatch(ex: HttpExchange): Any? {
        val path = ex.requestURI.rawPath.split('/').filter { it.isNotEmpty() }
            .map { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") }
        log += "${ex.requestMethod} /${path.joinToString("/")}"
        val found = routes.mapNotNull { r -> r.match(path)?.let { r to it } }
        if (found.isEmpty()) return missing("接口不存在")
        val (route, args) = found.firstOrNull { it.first.method == ex.requestMethod }
            ?: return Raw(JSON_TYPE, json(Reply(405, "请求方式不支持", null)).bytes, 405)
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val params = LinkedHashMap<String, String>()
        form(ex.requestURI.rawQuery, params)
        var parts = emptyList<Part>()
        when {
            type.contains("multipart/", true) -> parts = multipart(body, type)
                .onEach { if (it.fileName == null) params[it.name] = String(it.bytes, Charsets.UTF_8) }
            type.contains("json", true) -> (JSON.parse(String(body, Charsets.UTF_8)) as? Map<*, *>)
                ?.forEach { (k, v) -> if (v != null) params[k.toString()] = v.toString() }
            body.isNotEmpty() -> form(String(body, Charsets.UTF_8), params)
        }
        val call = Call(args, params, parts)
        if (route.login) call.me = signedIn(ex) ?: fail(EXPIRED, 401)
        return route.run(call)
    }

    private fun form(text: String?, into: MutableMap<String, String>) {
        text?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            into[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
    }

    private fun json(r: Reply): Raw {
        val body = linkedMapOf("code" to r.code, "message" to r.message, "data" to r.data)
        body.putAll(r.extra)
        body.putIfAbsent("requestId", hex())
        return Raw(JSON_TYPE, JSON.toJSONString(body, SerializerFeature.WriteMapNullValue).toByteArray())
    }

    private fun missing(msg: String) = Raw(JSON_TYPE, json(Reply(404, msg, null)).bytes, 404)

    private fun html(status: Int, title: String, vararg text: String): Raw {
        fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        val body = text.flatMap { it.split('\n') }.filter { it.isNotBlank() }.joinToString("") { "<p>${esc(it)}</p>" }
        val page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" " +
            "content=\"width=device-width\"><title>${esc(title)}</title></head><body><h2>${esc(title)}</h2>$body</body></html>"
        return Raw("text/html;charset=UTF-8", page.toByteArray(), status)
    }

    // ------------------------------------------------------------------ accounts, codes and tokens

    @Suppress("UNCHECKED_CAST")
    private fun list(name: String) = data.getOrPut(name) { ArrayList<Any?>() } as MutableList<Rec>
    private fun accounts() = list("accounts")
    private fun accountByPhone(phone: String) = accounts().firstOrNull { it.s("phone") == phone }
    private fun accountById(id: String) = accounts().firstOrNull { it.s("id") == id }
    private fun now() = System.currentTimeMillis()
    private fun hex() = UUID.randomUUID().toString().replace("-", "")
    private fun smsTtl() = ((data["smsCodeTtlSeconds"] as? Number)?.toLong() ?: 300L) * 1000
    private fun tokenTtl() = (data["tokenTtlSeconds"] as? Number)?.toInt() ?: 7200

    @Suppress("UNCHECKED_CAST")
    private fun copy(r: Rec?) = plain(r) as Map<String, Any?>?

    private var lastId = -1L

    /** The account that was last given a token. */
    private var lastLogin: String? = null

    /** A fresh numeric id, above every id of the seed and never handed out twice. */
    private fun newId(): Long {
        if (lastId < 0) lastId = listOf("accounts", "prescriptions", "messages").flatMap { list(it) }
            .mapNotNull { it.s("id").toLongOrNull() }.plus(0L).maxOrNull()!!
        return ++lastId
    }

    /** Resolves a stored image or file reference (server path, upload key or full URL) into a URL. */
    private fun abs(v: String) = when {
        v.isEmpty() || v.startsWith("http://") || v.startsWith("https://") -> v
        files.containsKey(v) -> "${url}files/$v"
        v.startsWith("/") -> url + v.drop(1)
        else -> v
    }

    private fun phone(v: String): String = v.trim().also {
        if (!Regex("^1\\d{10}$").matches(it)) fail(if (it.isEmpty()) "请输入手机号" else "请输入正确的手机号")
    }

    private fun newAccount(phone: String): Rec {
        val id = newId().toString()
        return linkedMapOf<String, Any?>("id" to id, "phone" to phone, "password" to "", "name" to "药师${phone.takeLast(4)}",
            "avatar" to "/img/avatar/$id.png", "medicinerType" to 1, "certified" to false, "signature" to "",
            "fddRegistered" to true).also { accounts() += it }
    }

    private fun sendCode(phone: String) {
        val code = "%06d".format(Random.nextInt(1_000_000))
        sms[phone] = SmsCode(code, now() + smsTtl())
        println("[stubserver] SMS to $phone: $code")
    }

    private fun checkCode(phone: String, code: String, consume: Boolean) {
        if (code.isEmpty()) fail("请输入验证码")
        val c = sms[phone] ?: fail("请先获取验证码")
        if (c.until <= now()) {
            sms.remove(phone)
            fail("验证码已失效")
        }
        if (c.code != code) fail("验证码错误")
        if (consume) sms.remove(phone)
    }

    /** Checks a phone's code and answers a one-time ticket that reset-pwd takes as its "code". */
    private fun resetTicket(phone: String, code: String): Reply {
        val ph = phone(phone)
        accountByPhone(ph) ?: fail("该手机号尚未注册")
        checkCode(ph, code, consume = true)
        val ticket = hex()
        resets[ticket] = Grant(ph, now() + 10 * 60_000)
        return Reply(200, "验证成功", ticket)
    }

    private fun tokensFor(a: Rec): Map<String, Any?> {
        val access = hex()
        val refresh = hex()
        tokens[access] = Grant(a.s("id"), now() + tokenTtl() * 1000L)
        lastLogin = a.s("id")
        refreshes[refresh] = Grant(a.s("id"), now() + 30L * 24 * 3600 * 1000)
        return linkedMapOf("access_token" to access, "refresh_token" to refresh, "expires_in" to tokenTtl(),
            "scope" to "server", "token_type" to "bearer", "im_id" to imId(a))
    }

    private fun imId(a: Rec) = a.s("imId").ifEmpty { "phar_${a.s("id")}" }

    private fun forget(id: String) {
        tokens.values.removeIf { it.owner == id }
        refreshes.values.removeIf { it.owner == id }
    }

    private fun signedIn(ex: HttpExchange): Rec? = ex.requestHeaders["token"].orEmpty().map { it.trim() }
        .mapNotNull { t -> tokens[t]?.takeIf { it.until > now() } }
        .firstNotNullOfOrNull { accountById(it.owner) }

    private fun userInfo(a: Rec) = linkedMapOf("id" to a.s("id"), "name" to a.s("name"), "avatar" to abs(a.s("avatar")),
        "mobile" to a.s("phone"), "medicinerType" to a.i("medicinerType"),
        "authenticationStatus" to if (a.b("certified")) 1 else 0, "imId" to imId(a))

    private fun card(a: Rec): Map<String, Any?> {
        val c = a["card"] as? Map<*, *>
        return linkedMapOf("id" to (c?.get("id") ?: a.s("id")).toString(), "name" to a.s("name"),
            "avatar" to abs(a.s("avatar")), "hospitalName" to c?.get("hospitalName")?.toString().orEmpty(),
            "titleName" to (c?.get("titleName")?.toString() ?: if (a.i("medicinerType") == 2) "执业中药师" else "执业西药师"))
    }

    // ------------------------------------------------------------------ prescriptions, messages, pages

    private fun prescriptions() = list("prescriptions")
    private fun pres(id: String) = prescriptions().firstOrNull { it.s("id") == id } ?: fail("处方不存在")
    private fun reviewedBy(a: Rec) = prescriptions().filter { it.i("status") != 1 && it.s("pharId") == a.s("id") }
    private fun herbal(pr: Rec) = pr.i("presType") == 1

    private fun Call.paged(all: List<Any?>): Map<String, Any?> {
        val limit = p("limit").toIntOrNull()?.coerceIn(1, 100) ?: 10
        val page = p("page").toIntOrNull()?.coerceAtLeast(1) ?: 1
        return linkedMapOf("list" to all.drop((page - 1) * limit).take(limit), "total" to all.size, "page" to page, "limit" to limit)
    }

    private fun day(s: String): LocalDate? = Regex("^(\\d{4})-(\\d{1,2})-(\\d{1,2})").find(s.trim())?.destructured
        ?.let { (y, m, d) -> runCatching { LocalDate.of(y.toInt(), m.toInt(), d.toInt()) }.getOrNull() }

    /** A row of the lists: the fields of PresBean / MyAuditBean. */
    private fun presItem(pr: Rec): Map<String, Any?> {
        val h = pr["herbalChild"] as? Map<*, *>
        return linkedMapOf("id" to pr.s("id"), "code" to pr.s("code"), "diagnosis" to pr.s("diagnosis"),
            "doctorName" to pr.s("doctorName"), "openTime" to pr.s("openTime"), "patientName" to pr.s("patientName"),
            "status" to pr.i("status"), "type" to if (herbal(pr)) "中药处方" else "西药处方", "presType" to pr.i("presType"),
            "frying" to ((h?.get("frying") as? Number)?.toInt() ?: 0), "dosageForm" to ((h?.get("dosageForm") as? Number)?.toInt() ?: 0),
            "checkTime" to pr["checkTime"], "pharName" to pr["pharName"])
    }

    /** The fields of PrescDetailsBean. */
    private fun presDetail(pr: Rec) = linkedMapOf<String, Any?>("id" to pr.s("id")).apply {
        for (k in DETAIL_KEYS) put(k, pr[k])
        put("imgUrl", "${url}pres/pdf/${pr.s("id")}.pdf")
        put("pharType", if (herbal(pr)) 2 else 1)
        put("pharName", pr["pharName"])
        for (k in listOf("doctorSignature", "pharSignature", "plfPharSignature")) put(k, abs(pr.s(k)).ifEmpty { null })
    }

    private fun pdfLines(pr: Rec): List<String> {
        val drugs = if (herbal(pr)) ((pr["herbalChild"] as? Map<*, *>)?.get("herbalChildList") as? List<*>)?.size ?: 0
        else (pr["child"] as? List<*>)?.size ?: 0
        return listOf("Prescription No. ${pr.s("code")}", "Opened: ${pr.s("openTime")}",
            "Type: ${if (herbal(pr)) "Chinese herbal" else "Western"}, $drugs item(s)",
            "Patient age: ${pr.s("patientAge")}, sex: ${if (pr.s("patientSex") == "1") "M" else "F"}",
            "Status: ${when (pr.i("status")) { 2 -> "passed"; 3 -> "rejected"; else -> "pending review" }}",
            "Reviewed: ${pr.s("checkTime").ifEmpty { "-" }}", "Signed by pharmacist: ${if (pr.b("signed")) "yes" else "no"}")
    }

    private fun signPage(a: Rec, prId: String?): String {
        val ticket = hex()
        pages[ticket] = Grant(a.s("id"), now() + 30 * 60_000, prId)
        return "${url}fdd/page/$ticket"
    }

    private fun myMessages(a: Rec) = list("messages").filter { it.s("accountId") == a.s("id") }

    /** The fields of MsgBean, plus type and read state. */
    private fun msgItem(m: Rec) = linkedMapOf("id" to m.s("id"), "type" to m.i("type"), "moduleType" to m.i("moduleType"),
        "parentId" to m.s("parentId"), "title" to m.s("title"), "content" to m.s("content"),
        "createTime" to m.s("createTime"), "isRead" to if (m.b("isRead")) 1 else 0)

    private fun banners(type: String) = list("banners").filter { type.isEmpty() || it.s("type") == type }
        .sortedBy { it.i("sort") }.map {
            linkedMapOf("id" to it.s("id"), "type" to it.i("type"), "title" to it.s("title"),
                "imgUrl" to abs(it.s("imgUrl")), "url" to abs(it.s("url")), "sort" to it.i("sort"))
        }

    /** The web pages: 16 an article (artId), the others (21 privacy, 27 about, 31 service agreement) from "pages". */
    private fun webPage(type: String, artId: String): Raw {
        if (type == "16") {
            val art = list("articles").firstOrNull { it.s("id") == artId } ?: return html(404, "文章不存在", "该文章已下线或不存在。")
            return html(200, art.s("title"), "${art.s("author")}  ${art.s("createTime")}", art.s("content"))
        }
        @Suppress("UNCHECKED_CAST")
        val pg = (data["pages"] as? Map<String, Any?>)?.get(type) as? Rec ?: return html(404, "页面不存在", "没有类型为 $type 的页面。")
        return html(200, pg.s("title"), pg.s("content"))
    }

    companion object {
        const val PLATFORM = "药师端安卓"
        private const val JSON_TYPE = "application/json;charset=UTF-8"
        private const val EXPIRED = "登录已失效，请重新登录"
        private val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        private val DETAIL_KEYS = listOf("code", "diagnosis", "doctorAdvice", "doctorName", "allergicHistory", "familyhis",
            "fpFertility", "historyContent", "isDiabetes", "isDislipidemia", "isDrink", "isFeritin", "isSmoking", "openTime",
            "patientAge", "patientName", "patientPhone", "patientSex", "presType", "status", "reason", "child", "herbalChild")

        /**
         * Starts a server on 127.0.0.1:[port] (0 = a free port) with fresh state read from [dataFile], else from
         * the system property "stubserver.data", else from stubs/server-data.json under the working directory.
         */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0, dataFile: String? = null): StubServer {
            val file = listOfNotNull(dataFile, System.getProperty("stubserver.data"), "stubs/server-data.json")
                .map(::File).firstOrNull { it.isFile } ?: error("stubserver: no data file (stubs/server-data.json) found")
            @Suppress("UNCHECKED_CAST")
            val data = plain(JSON.parse(file.readText())) as Rec
            return StubServer(data, port).also { it.http.start() }
        }
    }
}

/** `stubserver.StubServerKt [port] [data file]`: prints the base URL and serves until killed. */
fun main(args: Array<String>) {
    val server = StubServer.start(args.getOrNull(0)?.toIntOrNull() ?: 0, args.getOrNull(1))
    println(server.url)
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    Thread.currentThread().join()
}
