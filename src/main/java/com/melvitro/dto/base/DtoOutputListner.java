package com.melvitro.dto.base;

/**
 * Receives the output lines of an exchange.
 */
public interface DtoOutputListner {
}
