UPDATE HBRConfig SET ConfigValue = '8' WHERE ConfigKey = 'DB Version'
;
