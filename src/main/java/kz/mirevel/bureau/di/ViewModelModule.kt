/*
 * Registers with Koin how to build each screen's view model from services, interactors and the
 * HTTP client resolved from the container. Every entry is a factory, so each request for a view
 * model builds a new instance instead of reusing one. Most entries take no arguments and resolve
 * all their dependencies by type with get. Four entries instead take a single String id that the
 * caller must pass as a parameter. Other modules loaded into the same Koin application must
 * register every dependency asked for here, or resolution fails when the view model is first
 * requested.
 */
package kz.mirevel.bureau.di

import io.ktor.client.HttpClient
import kz.mirevel.bureau.core.interactor.NotificationInteractor
import kz.mirevel.bureau.core.interactor.SettingsInteractor
import kz.mirevel.bureau.core.interactor.Unauthorizer
import kz.mirevel.bureau.core.interactor.UserInteractor
import kz.mirevel.bureau.core.network.service.ArgusEventsService
import kz.mirevel.bureau.core.network.service.HistoryService
import kz.mirevel.bureau.core.network.service.ObjectsService
import kz.mirevel.bureau.core.network.service.PassesService
import kz.mirevel.bureau.core.network.service.RequestsService
import kz.mirevel.bureau.core.network.service.UserService
import kz.mirevel.bureau.screens.argus_events.ArgusEventsViewModel
import kz.mirevel.bureau.screens.argus_events.comment.EventAddCommentViewModel
import kz.mirevel.bureau.screens.argus_events.view.ArgusEventViewModel
import kz.mirevel.bureau.screens.events.EventsViewModel
import kz.mirevel.bureau.screens.login.EnterPasswordViewModel
import kz.mirevel.bureau.screens.login.LoginViewModel
import kz.mirevel.bureau.screens.login.onetimecode.EnterOneTimeCodeViewModel
import kz.mirevel.bureau.screens.login.recover.RecoverPasswordViewModel
import kz.mirevel.bureau.screens.login.recover.confirmsms.RecoverPasswordConfirmSmsViewModel
import kz.mirevel.bureau.screens.login.register.RegistrationFinishViewModel
import kz.mirevel.bureau.screens.login.register.RegistrationViewModel
import kz.mirevel.bureau.screens.login.register.confirmsms.RegistrationConfirmSmsViewModel
import kz.mirevel.bureau.screens.more.MoreViewModel
import kz.mirevel.bureau.screens.objects.MyObjectsViewModel
import kz.mirevel.bureau.screens.passes.PassesViewModel
import kz.mirevel.bureau.screens.passes.create.PassCreateEditViewModel
import kz.mirevel.bureau.screens.passes.filter.PassFilterViewModel
import kz.mirevel.bureau.screens.passes.view.PassViewViewModel
import kz.mirevel.bureau.screens.requests.RequestsViewModel
import kz.mirevel.bureau.screens.requests.chat.RequestChatViewModel
import kz.mirevel.bureau.screens.requests.create.freeform.CreateFreeFormRequestViewModel
import kz.mirevel.bureau.screens.requests.create.pass.CreatePassRequestViewModel
import kz.mirevel.bureau.screens.requests.view.RequestViewViewModel
import kz.mirevel.bureau.screens.settings.SettingsViewModel
import kz.mirevel.bureau.screens.settings.profileedit.ProfileEditViewModel
import kz.mirevel.bureau.screens.trusted_persons.TrustedPersonsViewModel
import kz.mirevel.bureau.screens.trusted_persons.create.CreateTrustedPersonViewModel
import org.koin.dsl.module

/**
 * Koin resolves definitions lazily, so a dependency that is not registered only shows up as an
 * error when the matching view model is requested, not when this module is loaded.
 */
val viewModelModule = module {
    // The type argument of each get call picks which registered definition is injected. The
    // arguments are positional, so their order must match the constructor's parameter order.
    factory {
        LoginViewModel(
            get<UserInteractor>(),
            get<UserService>(),
            get<SettingsInteractor>()
        )
    }
    factory {
        RegistrationFinishViewModel(
            get<UserService>(),
            get<UserInteractor>()
        )
    }
    factory {
        RegistrationConfirmSmsViewModel(
            get<UserService>(),
            get<UserInteractor>()
        )
    }
    factory {
        RecoverPasswordViewModel(
        get<UserService>())
    }

    factory {
        RecoverPasswordConfirmSmsViewModel(
            get<UserService>(),
            get<UserInteractor>()
        )
    }

    factory {
        PassesViewModel(
            get<PassesService>(),
            get<SettingsInteractor>()
        )
    }

    // The id comes from the caller's parametersOf and is destructured here by position. This
    // constructor takes it last, while the request and event entries below take their id first.
    factory { (passId: String) ->
        PassViewViewModel(
            get<PassesService>(),
            get<NotificationInteractor>(),
            passId,
        )
    }

    // This entry and the chat entry below both take a request id, but each is a separate
    // definition keyed by its view model type, so both can be resolved with the same id.
    factory { (requestId: String) ->
        RequestViewViewModel(
            requestId,
            get<RequestsService>(),
            get<ObjectsService>(),
            get<NotificationInteractor>()
        )
    }

    factory { (requestId: String) ->
        RequestChatViewModel(
            requestId,
            get<RequestsService>(),
            get<UserInteractor>()
        )
    }

    // Besides the id, this view model needs only the events service. A caller that leaves out the
    // id parameter gets a Koin error rather than a default value.
    factory { (eventId: String) ->
        ArgusEventViewModel(
            eventId,
            get<ArgusEventsService>()
        )
    }

    factory {
        PassCreateEditViewModel(
            get<PassesService>(),
            get<ObjectsService>(),
            get<UserService>(),
        )
    }

    factory {
        PassFilterViewModel(
            get<ObjectsService>(),
        )
    }

    factory {
        EventsViewModel(
            get<HistoryService>()
        )
    }

    factory {
        ArgusEventsViewModel(
            get<ArgusEventsService>()
        )
    }

    // This is the only entry that receives the HttpClient directly, alongside the Unauthorizer.
    // The others reach the network only through services.
    factory {
        MoreViewModel(
            get<UserService>(),
            get<Unauthorizer>(),
            get<HttpClient>()
        )
    }

    factory {
        MyObjectsViewModel(
            get<ObjectsService>(),
            get<SettingsInteractor>()
        )
    }

    factory {
        TrustedPersonsViewModel(
            get<PassesService>(),
        )
    }

    factory {
        CreateTrustedPersonViewModel(
            get<PassesService>(),
        )
    }

    factory {
        SettingsViewModel(
            get<UserService>(),
        )
    }

    factory {
        ProfileEditViewModel(
            get<UserService>(),
        )
    }

    factory {
        RequestsViewModel(
            get<RequestsService>(),
            get<SettingsInteractor>()
        )
    }

    // With four services, this is the largest dependency set in the module, so the requests,
    // objects, passes and user services must all be registered.
    factory {
        CreatePassRequestViewModel(
            get<RequestsService>(),
            get<ObjectsService>(),
            get<PassesService>(),
            get<UserService>()
        )
    }

    factory {
        CreateFreeFormRequestViewModel(
            get<RequestsService>(),
            get<ObjectsService>()
        )
    }

    factory {
        EnterPasswordViewModel(
            get<UserService>(),
            get<UserInteractor>()
        )
    }

    factory {
        EnterOneTimeCodeViewModel(
            get<UserService>(),
            get<UserInteractor>()
        )
    }

    // This entry takes the same three dependencies as the login entry, in the same order: user
    // interactor, user service, then settings interactor.
    factory {
        RegistrationViewModel(
            get<UserInteractor>(),
            get<UserService>(),
            get<SettingsInteractor>(),
        )
    }

    // Unlike the event view entry above, this factory declares no id parameter, so the comment
    // view model gets no event id through Koin.
    factory {
        EventAddCommentViewModel(
            get<ArgusEventsService>(),
        )
    }
}
