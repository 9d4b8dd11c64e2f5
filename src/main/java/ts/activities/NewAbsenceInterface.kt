package ts.activities

/**
 * Empty class with no members; nothing in these files refers to it.
 */
class NewAbsenceInterface
