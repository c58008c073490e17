/*
 * Stand-in for the app's backend, for the tests and the start example: the main API (api/...)
 * and the payment service (payment-service/payments...), on the JDK's HttpServer with Gson. It is
 * not the real server. Its state lives in memory, seeded from stubs/server/seed.json (relative to
 * the working directory) at every start(), and every answer is computed from the request and that
 * state. Seed keys starting with "_" are the server's own and are never sent to the app.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.UUID
import kotlin.math.roundToInt

object StubServer {
    /** A refused request: answered with status 1 and this code and message. */
    private class Fail(val code: Int, message: String) : Exception(message)

    private var server: HttpServer? = null
    private var port = 8765
    private var state = JsonObject()
    /** Session key -> the payment id token issued with it. */
    private val sessions = mutableMapOf<String, String>()

    /** Starts (again) on [port] with the seed's state and no sessions. */
    fun start(port: Int = 8765) {
        stop()
        this.port = port
        synchronized(this) {
            state = JsonParser.parseString(File("stubs/server/seed.json").readText()).asJsonObject
            sessions.clear()
        }
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).also {
            it.createContext("/") { exchange -> handle(exchange) }
            it.start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Ends every session: the next main-API call gets the session-timeout answer. */
    @Synchronized
    fun expireSessions() = sessions.clear()

    /** The live state (the seed plus everything saved since); tests read and may change it. */
    @Synchronized
    fun state(): JsonObject = state

    /** The session keys issued and not expired. */
    @Synchronized
    fun sessionKeys(): Set<String> = sessions.keys.toSet()

    /** The latest card payment, with its expected "_md", "_pares" and "_payment_data" when 3-D Secure. */
    @Synchronized
    fun lastPayment(): JsonObject? = list("payments").lastOrNull()

    /** The URI the issuer page sends the app back to for a 3-D Secure payment (default: the latest). */
    @Synchronized
    fun returnUri(transactionId: String? = null): String {
        val tx = (transactionId?.let { transaction(it) } ?: lastPayment()) ?: error("No payment")
        val url = tx.s("returnUrl").orEmpty()
        val enc = { v: String? -> URLEncoder.encode(v.orEmpty(), "UTF-8") }
        return "$url${if ('?' in url) '&' else '?'}MD=${enc(tx.s("_md"))}&PaRes=${enc(tx.s("_pares"))}"
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.trimStart('/')
            val get = ex.requestMethod == "GET"
            // GET sends the request as query parameters, POST as a JSON body.
            val r = JsonObject()
            ex.requestURI.rawQuery?.split("&")?.filter { it.isNotEmpty() }?.forEach {
                val kv = it.split("=", limit = 2)
                r.addProperty(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8"))
            }
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            if (body.isNotBlank()) JsonParser.parseString(body).asJsonObject.entrySet().forEach { r.add(it.key, it.value) }
            val answer = synchronized(this) {
                when {
                    // An envelope's scan file: a page naming the envelope, for a signed-in session.
                    path == "api/envelope/scan" && get -> return send(ex, 200, scan(r, ex.requestHeaders.getFirst("Session-Key")))
                    path.startsWith("api/") -> api(path.removePrefix("api/"), get, r, ex.requestHeaders.getFirst("Session-Key"))
                    path.startsWith("payment-service/payments") ->
                        payments(path.removePrefix("payment-service/payments"), get, r, ex.requestHeaders.getFirst("id-token"))
                    // The card issuer's 3-D Secure page: it authenticates and sends the app back.
                    path.startsWith("3ds/") && get -> transaction(path.removePrefix("3ds/"))?.takeIf { it.has("_md") }
                        ?.let { return send(ex, 302, null, returnUri(it.s("paymentTransactionId"))) }
                    else -> null
                }
            }
            if (answer == null) send(ex, 404, null) else send(ex, 200, answer.toString())
        } catch (e: Exception) {
            send(ex, 500, reply(1, 500, e.toString(), null).toString())
        }
    }

    private fun send(ex: HttpExchange, code: Int, body: String?, location: String? = null) {
        val bytes = body?.toByteArray() ?: ByteArray(0)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        location?.let { ex.responseHeaders.add("Location", it) }
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
        ex.close()
    }

    // ---- main API: {"status","code","message","result"}, status 0 = success ----

    private fun read(f: (JsonObject) -> JsonElement?) = true to f
    private fun write(f: (JsonObject) -> JsonElement?) = false to f

    /** Path under api/ -> (is GET, answer). */
    private val routes: Map<String, Pair<Boolean, (JsonObject) -> JsonElement?>> = mapOf(
        "login" to write { signIn(it, false) },
        "social_sign_in" to write { signIn(it, true) },
        "register_device_token" to write { state.addProperty("device_token", it.need("device_token")); null },
        "get_language" to read { language(obj("customer").s("language") ?: "EN-GB")["_strings"] },
        "get_customer_info" to read {
            val customer = obj("customer")
            json("language" to state["languages"], "customer" to customer, "list_currency" to state["currencies"],
                "currency" to list("currencies").firstOrNull { it.s("currency_short") == customer.s("_currency") })
        },
        "update_customer_profile" to write {
            obj("customer").addProperty("language", language(it.need("language")).s("code")); null
        },
        "get_dashboard_info" to read { dashboard(it) },
        "get_product_messages" to read { state["messages"] },
        "get_card_list" to read { state["cards"] },
        "get_open_balance" to read {
            val b = obj("balance")
            json("open_balance" to b.d("open_balance"), "open_balance_this_month" to b.d("open_balance_this_month"))
        },
        "get_list_interfaces" to read { state["interfaces"] },
        "get_location_postboxes" to read { state["locations"] },
        "get_list_user_postboxes" to read { state["postboxes"] },
        "get_registration_address_info" to read {
            val legal = obj("legal_address")
            json("locations" to state["locations"], "list_target_legal_address_type" to addressTypes(locationOf(it.i("location_id"))),
                "list_entity_types" to legal["entity_types"], "countries" to state["countries"],
                "usa_states" to legal["usa_states"], "customer_address" to list("shipping_addresses").firstOrNull())
        },
        "get_price_of_legal_address" to read { legalPrice(it).first },
        "get_postbox_fees" to read { array(postboxFees(locationOf(it.i("location_id")))) },
        "order_product" to write { order(it) },
        "get_list_accept_terms" to read { state["terms"] },
        "save_term_status" to write { saveTerm(it) },
        "get_term_content" to read { obj("term_contents")[it.need("type")] ?: throw Fail(404, "Unknown term") },
        "get_prepayment" to read {
            val b = obj("balance")
            json("trigger_type" to 5, "open_balance_due" to b.d("open_balance"),
                "open_balance_this_month" to b.d("open_balance_this_month"), "other_prepayment_cost" to 0.0,
                "estimated_cost" to 0.0, "total_balance" to r2(pendingOrders().sumOf { o -> o.d("total") }))
        },
        "submit_confirmation_product" to write {
            pendingOrders().forEach { o -> o.addProperty("status", "confirmed"); charge(o.d("total")) }; null
        },
        "get_list_shipping_address" to read { state["shipping_addresses"] },
        "get_paypal_fee" to write {
            val amount = positiveAmount(it)
            val fee = obj("paypal_fee")
            json("total_amount" to money(amount + amount * fee.d("percent") / 100 + fee.d("fixed")))
        },
        "create_paypal_transaction" to write {
            val amount = positiveAmount(it)
            val id = it.need("trans_id")
            if (list("paypal_transactions").any { t -> t.s("trans_id") == id }) throw Fail(409, "Transaction already recorded")
            state["paypal_transactions"].asJsonArray.add(json("trans_id" to id, "amount" to amount))
            pay(amount); null
        },
        "calculate_shipping_all" to write { shipping(it) },
        "envelope/detail" to read { envelopeOf(it) },
        "envelope/get_envelope_category_list" to read { json("categories" to state["envelope_categories"]) },
        "mailbox/load_envelope" to read {
            val postbox = it.i("postbox_id") ?: 0
            array(list("envelopes").filter { e -> !e.b("_trashed") && (postbox == 0 || e.i("postbox_id") == postbox) })
        },
        "mailbox/check_declare_custom" to write { customs(it) },
        "mailbox/trash" to write { envelopeOf(it).addProperty("_trashed", true); null }
    )

    private fun api(name: String, get: Boolean, r: JsonObject, key: String?): JsonElement? {
        val route = routes[name]?.takeIf { it.first == get } ?: return null
        return try {
            if (name != "login" && name != "social_sign_in" && sessions[key.orEmpty()] == null) throw Fail(401, "Session expired")
            reply(0, 0, null, route.second(r))
        } catch (f: Fail) {
            reply(1, f.code, f.message, null)
        }
    }

    private fun reply(status: Int, code: Int, message: String?, result: JsonElement?) =
        json("status" to status, "code" to code, "message" to message, "result" to pub(result))

    /** A copy without the server's own "_" keys. */
    private fun pub(e: JsonElement?): JsonElement = when {
        e == null || e.isJsonNull -> JsonNull.INSTANCE
        e.isJsonObject -> JsonObject().also { o -> e.asJsonObject.entrySet().filterNot { it.key.startsWith("_") }.forEach { o.add(it.key, pub(it.value)) } }
        e.isJsonArray -> JsonArray().also { a -> e.asJsonArray.forEach { a.add(pub(it)) } }
        else -> e
    }

    private fun signIn(r: JsonObject, social: Boolean): JsonElement {
        val customer = obj("customer")
        if (social && (r.s("type").isNullOrBlank() || r.s("token").isNullOrBlank())) throw Fail(1003, "Invalid sign-in token")
        if (!r.s("email").equals(customer.s("email"), true) || !social && r.s("password") != customer.s("_password")) {
            throw Fail(1002, "Invalid email or password")
        }
        val key = token()
        sessions[key] = token()
        return json("session_key" to key, "id_token_payment" to sessions[key], "sign_in_type" to (if (social) r.s("type") else "email"),
            "customer" to customer, "account_status" to state["account_status"], "enterprise_color" to state["enterprise_color"])
    }

    private fun language(code: String) = list("languages").firstOrNull { it.s("code") == code } ?: throw Fail(404, "Unknown language")

    /** Every category with its products of the country_id and matching the enquiry; a sent product_id must be a known category. */
    private fun dashboard(r: JsonObject): JsonElement {
        val category = r.i("product_id")
        val country = r.i("country_id")?.let { id ->
            list("countries").firstOrNull { it.i("id") == id }?.s("country_code") ?: throw Fail(404, "Unknown country")
        }
        val text = r.s("enquiry")?.trim().orEmpty()
        val products = list("products").filter { p ->
            (country == null || p.s("country_code") == country) &&
                (text.isEmpty() || listOf(p.s("name"), p.s("product_name")).any { it?.contains(text, true) == true })
        }
        if (category != null && list("categories").none { it.i("product_id") == category }) throw Fail(404, "Unknown product")
        val results = list("categories").map { c ->
            val own = products.filter { it.i("product_id") == c.i("product_id") }
            json("product_id" to c["product_id"], "product_name" to c["product_name"], "image_url" to c["image_url"],
                "list_active_products" to own.filter { it.b("_active") }, "list_available_products" to own.filterNot { it.b("_active") })
        }
        val used = list("locations").map { it.s("country_name") }
        // The balance in the customer's currency: the app shows it with that currency's sign.
        val rate = list("currencies").firstOrNull { it.s("currency_short") == obj("customer").s("_currency") }?.d("currency_rate") ?: 1.0
        return json("list_products_category" to state["categories"], "total_saldo" to r2(obj("balance").d("total_saldo") * rate),
            "list_location_countries" to list("countries").filter { it.s("country_name") in used }, "result_list" to results)
    }

    private fun locationOf(id: Int?) = list("locations").firstOrNull { it.i("location_id") == id } ?: throw Fail(404, "Unknown location")

    private fun addressTypes(location: JsonObject) = obj("legal_address")["address_types"].asJsonArray.map { it.asJsonObject }
        .filter { t -> t["_location_ids"].asJsonArray.any { it.asInt == location.i("location_id") } }

    private fun typeName(tariff: Int) = obj("postbox_types").s("$tariff") ?: "Postbox"

    /** The price texts of a legal address (location, address type, tariff, term) and the order's first payment. */
    private fun legalPrice(r: JsonObject): Pair<JsonObject, Double> {
        val location = locationOf(r.i("location_id"))
        val type = addressTypes(location).firstOrNull { it.i("registered_id") == r.i("registered_id") }
            ?: throw Fail(404, "Unknown legal address at this location")
        val tariff = r.i("tariff") ?: throw Fail(400, "Missing tariff")
        if (tariff == 0 && type.i("allow_tariff_zero") != 1) throw Fail(400, "This address needs a postbox")
        val (months, per) = when (r.s("contract_term") ?: "yearly") {
            "yearly" -> 12 to "year"
            "monthly" -> 1 to "month"
            else -> throw Fail(400, "Unknown contract term")
        }
        val factor = months * (if (months == 12) 1 - state.d("yearly_discount") else 1.0)
        val address = r2(type.d("_price") * factor)
        val fees = location["_postbox_fees"].asJsonObject
        if (tariff != 0 && !fees.has("$tariff")) throw Fail(400, "Postbox type not offered at this location")
        val postbox = r2(fees.d("$tariff") * factor)
        val deposit = type.d("_deposit")
        val texts = json(
            "registered_address_message" to "${type.s("registered_name")}: €${money(address)} per $per",
            "postbox_message" to if (tariff == 0) "No postbox needed" else "${typeName(tariff)} postbox: €${money(postbox)} per $per",
            "untouchable_deposit_message" to "Untouchable deposit: €${money(deposit)}"
        )
        return texts to address + postbox + deposit
    }

    /** One fee per postbox type offered at the location; the total is a year paid in advance. */
    private fun postboxFees(location: JsonObject): List<JsonObject> {
        val fees = location["_postbox_fees"].asJsonObject
        val discount = state.d("yearly_discount")
        return fees.keySet().map { t ->
            json("postbox_type" to t.toInt(), "title" to "${typeName(t.toInt())} postbox ${location.s("location_name")}",
                "day_of_payout_message" to "Paid yearly in advance: ${(discount * 100).roundToInt()}% off",
                "postbox_fee" to fees.d(t), "paid_postbox_fee" to r2(fees.d(t) * 12 * (1 - discount)),
                "location_setup_fee_flag" to location.i("_location_setup_fee_flag"), "setup_fee" to location.d("_setup_fee"),
                "additional_service_fee" to location.d("_additional_service_fee"))
        }
    }

    /** Stores the order as sent, pending, with the total of its first payment. */
    private fun order(r: JsonObject): JsonElement? {
        val total = when (r.s("type")) {
            "legal_address" -> {
                r.need("company")
                legalPrice(r).second
            }
            "postbox" -> {
                val fee = postboxFees(locationOf(r.i("location_id"))).firstOrNull { it.i("postbox_type") == r.i("tariff") }
                    ?: throw Fail(400, "Postbox type not offered at this location")
                fee.d("paid_postbox_fee") + fee.d("additional_service_fee") +
                    (if (fee.i("location_setup_fee_flag") == 1) fee.d("setup_fee") else 0.0)
            }
            else -> throw Fail(400, "Unknown product type")
        }
        val orders = state["orders"].asJsonArray
        orders.add(r.deepCopy().apply {
            addProperty("order_id", orders.size() + 1)
            addProperty("status", "pending")
            addProperty("total", r2(total))
        })
        return null
    }

    private fun pendingOrders() = list("orders").filter { it.s("status") == "pending" }.ifEmpty { throw Fail(404, "No pending order") }

    private fun saveTerm(r: JsonObject): JsonElement? {
        val term = list("terms").firstOrNull { it.s("type") == r.s("type") } ?: throw Fail(404, "Unknown term")
        val flag = r.i("confirm_flag") ?: throw Fail(400, "Missing confirm_flag")
        if (flag == 1 && term.has("contract_template") && r.s("signature").isNullOrBlank()) throw Fail(400, "This term needs a signature")
        term.addProperty("confirmed_flag", flag)
        term.addProperty("_signature", r.s("signature"))
        return null
    }

    /** A payment of [amount] EUR settles the open balance (due first, then this month); the rest is credited. */
    private fun pay(amount: Double) {
        val b = obj("balance")
        var rest = amount
        for (k in listOf("open_balance", "open_balance_this_month")) {
            val part = minOf(b.d(k), rest)
            b.addProperty(k, r2(b.d(k) - part))
            rest -= part
        }
        b.addProperty("total_saldo", r2(b.d("total_saldo") + rest))
    }

    /** An order of [amount] EUR is paid from the credit; what the credit lacks is owed this month. */
    private fun charge(amount: Double) {
        val b = obj("balance")
        val part = minOf(maxOf(b.d("total_saldo"), 0.0), amount)
        b.addProperty("total_saldo", r2(b.d("total_saldo") - part))
        b.addProperty("open_balance_this_month", r2(b.d("open_balance_this_month") + amount - part))
    }

    private fun addressOf(id: Int?): JsonObject {
        val all = list("shipping_addresses")
        return if (id == null || id == 0) all.first() else all.firstOrNull { it.i("shipping_address_id") == id } ?: throw Fail(404, "Unknown address")
    }

    private fun countryOf(address: JsonObject) = address.s("shipment_country_name")?.takeIf { it.isNotBlank() } ?: address.s("country_name")

    /** Each service's rate for the envelopes' count and weight to the address's country (the customer's first address by default). */
    private fun shipping(r: JsonObject): JsonElement {
        val ids = r.s("envelope_ids").orEmpty().split(",").mapNotNull { it.trim().toIntOrNull() }
        val postbox = r.i("postbox_id") ?: 0
        val envelopes = list("envelopes").filter { e ->
            !e.b("_trashed") && (e.i("envelope_id") in ids || r.i("included_all_flag") == 1 && (postbox == 0 || e.i("postbox_id") == postbox))
        }
        if (envelopes.isEmpty()) throw Fail(400, "No envelopes to ship")
        val address = addressOf(r.i("shipping_address_id"))
        val country = list("countries").firstOrNull { it.s("country_name") == countryOf(address) }?.s("country_code") ?: "*"
        val kg = envelopes.sumOf { it.d("weight") } / 1000
        val rates = list("shipping_services").map { s ->
            val zones = s["_zones"].asJsonObject
            val factor = zones.d(if (zones.has(country)) country else "*")
            json("courier_name" to s["courier_name"], "service_name" to s["service_name"],
                "price" to r2((s.d("_base") + s.d("_per_kg") * kg + s.d("_per_item") * envelopes.size) * factor))
        }.sortedBy { it.d("price") }
        return json("customers_address" to address, "allServicesRates" to rates)
    }

    private fun envelopeOf(r: JsonObject) =
        list("envelopes").firstOrNull { it.i("envelope_id") == r.i("envelope_id") && !it.b("_trashed") } ?: throw Fail(404, "Unknown envelope")

    private fun scan(r: JsonObject, key: String?): String {
        if (sessions[key.orEmpty()] == null) throw Fail(401, "Session expired")
        val e = envelopeOf(r)
        return "Scan of ${e.s("envelope_code")} from ${e.s("from_customer_name")}, received ${e.s("incomming_date")}"
    }

    /** Customs are declared when the envelope leaves its postbox's country. */
    private fun customs(r: JsonObject): JsonElement {
        val envelope = envelopeOf(r)
        val postbox = list("postboxes").first { it.i("postbox_id") == envelope.i("postbox_id") }
        val from = locationOf(postbox.i("_location_id")).s("country_name")
        val to = countryOf(addressOf(r.i("shipping_address_id")))
        return json("envelope_id" to envelope["envelope_id"], "from_country" to from, "to_country" to to,
            "declare_customs_flag" to if (from == to) 0 else 1)
    }

    // ---- payment service: {"meta":{"code","messages"},"data":{...}} ----

    private fun payments(rest: String, get: Boolean, r: JsonObject, idToken: String?): JsonElement? {
        if (!(get && rest.startsWith("/") || !get && (rest == "" || rest == "/confirm"))) return null
        if (idToken == null || idToken !in sessions.values) return meta(401, "Unauthorized")
        return when {
            get -> transaction(rest.drop(1))?.let { json("data" to json("status" to it["status"])) } ?: meta(1, "Unknown transaction")
            rest == "" -> cardPayment(r)
            else -> confirm(r)
        }
    }

    private fun meta(code: Int, message: String, data: JsonObject? = null) =
        json("meta" to json("code" to code, "messages" to listOf(JsonPrimitive(message))), "data" to data)

    private fun transaction(id: String?) = list("payments").firstOrNull { it.s("paymentTransactionId") == id }

    /** Charges a card now, or, with 3-D Secure, opens a pending transaction and redirects to the issuer page. */
    private fun cardPayment(r: JsonObject): JsonElement {
        val card = list("cards").firstOrNull { it.i("payment_id") == r.i("paymentId") } ?: return meta(1, "Unknown card")
        val amount = r.d("amount")
        if (amount <= 0) return meta(1, "Invalid amount")
        val id = token()
        val tx = json("paymentTransactionId" to id, "payment_id" to card["payment_id"], "amount" to amount, "status" to "pending",
            "returnUrl" to r.s("returnUrl"))
        state["payments"].asJsonArray.add(tx)
        if (!card.b("three_d_secure")) {
            pay(amount)
            tx.addProperty("status", "success")
            return meta(0, "Payment successful", json("paymentTransactionId" to id))
        }
        listOf("_md", "_pares", "_payment_data").forEach { tx.addProperty(it, token()) }
        val action = json("type" to "redirect", "url" to "http://localhost:$port/3ds/$id", "method" to "GET",
            "paymentData" to tx["_payment_data"], "paymentMethodType" to "scheme")
        return meta(0, "Authentication required", json("action" to action, "paymentTransactionId" to id))
    }

    /** Completes a pending 3-D Secure payment when MD, PaRes and paymentData are the transaction's. */
    private fun confirm(r: JsonObject): JsonElement {
        val tx = transaction(r.s("paymentTransactionId"))
            ?: r.s("paymentData")?.let { data -> list("payments").firstOrNull { it.s("_payment_data") == data } }
            ?: return meta(1, "Unknown transaction")
        if (tx.s("status") != "pending") return meta(1, "Payment is already ${tx.s("status")}")
        if (r.s("md") != tx.s("_md") || r.s("paReq") != tx.s("_pares") || r.s("paymentData") != tx.s("_payment_data")) {
            tx.addProperty("status", "error")
            return meta(1, "3-D Secure authentication failed")
        }
        pay(tx.d("amount"))
        tx.addProperty("status", "success")
        return meta(0, "Payment successful", json("paymentTransactionId" to tx["paymentTransactionId"]))
    }

    // ---- helpers ----

    private fun obj(k: String): JsonObject = state[k].asJsonObject
    private fun list(k: String): List<JsonObject> = state[k].asJsonArray.map { it.asJsonObject }
    private fun JsonObject.s(k: String): String? = get(k)?.takeIf { it.isJsonPrimitive }?.asString
    private fun JsonObject.i(k: String): Int? = s(k)?.toDoubleOrNull()?.toInt()
    private fun JsonObject.d(k: String): Double = s(k)?.toDoubleOrNull() ?: 0.0
    private fun JsonObject.b(k: String): Boolean = s(k) == "true"
    private fun JsonObject.need(k: String): String = s(k)?.takeIf { it.isNotBlank() } ?: throw Fail(400, "Missing $k")
    private fun positiveAmount(r: JsonObject) = r.d("amount").takeIf { it > 0 } ?: throw Fail(400, "Invalid amount")
    private fun token() = UUID.randomUUID().toString().replace("-", "")
    private fun r2(x: Double) = BigDecimal.valueOf(x).setScale(2, RoundingMode.HALF_UP).toDouble()

    /** "1,234.50" */
    private fun money(x: Double): String =
        DecimalFormat("#,##0.00", DecimalFormatSymbols(Locale.US)).format(BigDecimal.valueOf(x).setScale(2, RoundingMode.HALF_UP))

    private fun array(items: List<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }

    private fun json(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        for ((k, v) in pairs) add(k, when (v) {
            null -> JsonNull.INSTANCE
            is JsonElement -> v
            is List<*> -> array(v.map { it as JsonElement })
            is Number -> JsonPrimitive(v)
            is Boolean -> JsonPrimitive(v)
            else -> JsonPrimitive(v.toString())
        })
    }
}
