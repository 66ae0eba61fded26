package kz.mirevel.bureau.core.interactor
