/*
 * Builds the app's single Ktor HTTP client over OkHttp and registers the network services as Koin
 * singletons. Each request gets JSON and connection-closing default headers, header-only logging,
 * 30-second timeouts and a bearer token read from settings. When Ktor's bearer provider asks for a
 * refresh after a 401, the client posts the stored refresh token. It then saves the new pair and
 * reloads visible options, or logs out on 403. The response validator turns most 4xx and 500
 * responses into ApiException, carrying the server's message when there is one.
 */
package kz.mirevel.bureau.di

import com.fasterxml.jackson.databind.ObjectMapper
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.ProxyBuilder
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.engine.okhttp.OkHttpConfig
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.DEFAULT
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.jackson.JacksonConverter
import io.ktor.util.appendIfNameAbsent
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import kz.mirevel.bureau.core.interactor.SettingsInteractor
import kz.mirevel.bureau.core.interactor.Unauthorizer
import kz.mirevel.bureau.core.network.AllCertsTrustManager
import kz.mirevel.bureau.core.network.BaseUrlProvider
import kz.mirevel.bureau.core.network.VisibleOptionsReloader
import kz.mirevel.bureau.core.network.model.ApiException
import kz.mirevel.bureau.core.network.model.AuthModelApi
import kz.mirevel.bureau.core.network.service.ArgusEventsService
import kz.mirevel.bureau.core.network.service.HistoryService
import kz.mirevel.bureau.core.network.service.ObjectsService
import kz.mirevel.bureau.core.network.service.PassesService
import kz.mirevel.bureau.core.network.service.RequestsService
import kz.mirevel.bureau.core.network.service.UserService
import kz.mirevel.bureau.core.settings.Settings
import okhttp3.OkHttpClient
import okhttp3.Protocol
import org.json.JSONObject
import org.koin.dsl.module

val apiModule = module {
    single {
        // Resolved once, when the singleton is first created, and captured by the auth lambdas
        // below.
        val interactor = get<SettingsInteractor>()
        val mapper = get<ObjectMapper>()
        val unauthorizer = get<Unauthorizer>()
        val visibleOptionsReloader = get<VisibleOptionsReloader>()

        HttpClient(OkHttp) {
            defaultRequest {
                // appendIfNameAbsent lets a request that sets its own Content-Type or Connection
                // keep that value.
                headers.appendIfNameAbsent(HttpHeaders.ContentType, "application/json")
                headers.appendIfNameAbsent(HttpHeaders.Connection, "close")
            }

            install(Logging) {
                logger = Logger.DEFAULT
                // Bodies carry passwords and tokens, so only headers are logged, the bearer token masked.
                level = LogLevel.HEADERS
                sanitizeHeader { it == HttpHeaders.Authorization }
            }

            engine {
                // The client is restricted to HTTP/1.1.
                preconfigured =
                    OkHttpClient.Builder().protocols(listOf(Protocol.HTTP_1_1)).build()
            }

            install(HttpTimeout) {
                // Each limit is 30 000 ms: for the whole call, for connecting, and for socket
                // inactivity.
                requestTimeoutMillis = TimeUnit.SECONDS.toMillis(30)
                connectTimeoutMillis = TimeUnit.SECONDS.toMillis(30)
                socketTimeoutMillis = TimeUnit.SECONDS.toMillis(30)
            }

            install(Auth) {
                bearer {
                    loadTokens {
                        // Only the access token comes from here; refreshTokens reads the refresh
                        // token from settings itself.
                        BearerTokens(interactor.getSetting(Settings.TOKEN), "")
                    }
                    refreshTokens {
                        val refreshToken: String = interactor.getSetting(Settings.REFRESH_TOKEN)
                        val userId: String = interactor.getSetting(Settings.USER_ID)
                        // This request uses the same client, so the validator below also applies
                        // to it: a 400 or 500 here throws ApiException out of the refresh.
                        val response =
                            client.post("${BaseUrlProvider.url}/api/user/device/refresh-token") {
                                setBody(mapOf("userId" to userId, "refreshToken" to refreshToken))
                            }
                        // A 403 means the refresh was refused. The user is logged out, and the
                        // throw ends the pending request instead of retrying it with a rejected
                        // token.
                        if (response.status == HttpStatusCode.Forbidden) {
                            unauthorizer.logout(client)
                            throw IllegalStateException("token")
                        } else {
                            // Statuses that pass the validator, other than 403, reach here and are
                            // read as AuthModelApi.
                            val auth = response.body<AuthModelApi>()
                            // Both tokens are stored before reload runs, so settings already hold
                            // the new pair by then.
                            interactor.setSettings(Settings.TOKEN, auth.token)
                            interactor.setSettings(Settings.REFRESH_TOKEN, auth.refreshToken)
                            visibleOptionsReloader.reload(client)

                            // Ktor caches these tokens and retries the request that got the 401
                            // with them.
                            BearerTokens(auth.token, "")
                        }
                    }
                }
            }
            install(ContentNegotiation) {
                // Jackson with the shared mapper serializes request bodies such as the refresh map
                // and parses response models.
                register(ContentType.Application.Json, JacksonConverter(mapper))
            }

            HttpResponseValidator {
                validateResponse { response ->
                    val statusCode = response.status.value
                    // The checks run in this order. A 401 is left for the Auth refresh, and
                    // anything below 400 or at 501 and above passes. So only 400–500, minus 401
                    // and 403, throw.
                    if (response.status == HttpStatusCode.Unauthorized) return@validateResponse
                    if (statusCode < 400 || statusCode >= 501) return@validateResponse
                    // A 403 passes through so the refresh branch can see it and log out.
                    if (response.status == HttpStatusCode.Forbidden) return@validateResponse

                    val body = response.bodyAsText()
                    // A body that is not JSON, or has no message, gives the status as the message.
                    val message: String = runCatching { JSONObject(body).getString("message") }
                        .getOrElse { response.status.toString() }
                    // Example: a 404 with body {"message":"x"} throws ApiException("x"). A 500
                    // with an HTML body throws with the status text "500 Internal Server Error".
                    throw ApiException(message)
                }
            }
        }
    }

    // Each service is one shared instance. Koin resolves its constructor arguments by type.
    single { UserService(get(), get()) }

    single { PassesService(get(), get()) }

    single { RequestsService(get()) }

    single { ObjectsService(get(), get()) }

    single { HistoryService(get()) }

    single { ArgusEventsService(get()) }
}

private fun configureEngineProxy(engine: OkHttpConfig) {
    // Настройка прокси
    engine.proxy = ProxyBuilder.socks("192.168.0.146", 8889)

    // Настройка HTTP 1.1
    engine.preconfigured =
        OkHttpClient.Builder().protocols(listOf(Protocol.HTTP_1_1)).build()

    // Доверие всем сертификатам
    engine.config {
        val trustManager = AllCertsTrustManager()
        val sslContext = SSLContext.getInstance("SSL")
        sslContext.init(null, arrayOf(trustManager), SecureRandom())
        sslSocketFactory(sslContext.socketFactory, trustManager)
    }
}
