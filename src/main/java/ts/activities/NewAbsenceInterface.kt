/*
 * Declares an empty class with no members or constructor parameters.
 */
package ts.activities

class NewAbsenceInterface
