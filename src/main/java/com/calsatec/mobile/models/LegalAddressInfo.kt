/*
 * Models what the legal-address screens receive: the locations, the legal address products, the
 * entity types, countries and US states to pick from, and the customer's own address, plus the
 * ready-made price texts. All fields are nullable and filled by Gson from the server answer.
 */
package com.calsatec.mobile.models

/**
 * What registering a legal address offers at a location, with the choices for the company and
 * correspondence address.
 */
class LegalAddressInfo(
    var locations: List<CMLocation>? = null,
    var list_target_legal_address_type: List<CMLegalAddress>? = null,
    var list_entity_types: List<EntityType>? = null,
    var countries: List<CMCountry>? = null,
    var usa_states: List<USAState>? = null,
    var customer_address: UserAddress? = null
)

/**
 * One legal address product; list_used_for and list_unused_for describe what it may be used for.
 * allow_tariff_zero is 1 when it can be had without a postbox tariff.
 */
class CMLegalAddress(
    var registered_id: Int? = null,
    var registered_name: String? = null,
    var description: String? = null,
    var list_used_for: List<String>? = null,
    var list_unused_for: List<String>? = null,
    var allow_tariff_zero: Int? = null
)

/**
 * An entity type choice; item_code is the value, item_name the label.
 */
class EntityType(
    var item_code: String? = null,
    var item_name: String? = null
)

/**
 * A US state as a code and a display name.
 */
class USAState(
    var state_code: String? = null,
    var state_name: String? = null
)

/**
 * Price texts of a legal address, ready to show.
 */
class CMProductPrice(
    var registered_address_message: String? = null,
    var postbox_message: String? = null,
    var untouchable_deposit_message: String? = null
)
