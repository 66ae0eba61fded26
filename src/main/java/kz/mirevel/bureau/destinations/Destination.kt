package kz.mirevel.bureau.destinations
