package com.norteria.smarton.data.api.service

/**
 * Declares no calls.
 */
interface OSplashService
